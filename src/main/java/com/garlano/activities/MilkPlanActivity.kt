/*
 * Shows the list of milk products fetched from the server and, for users who are not Standard,
 * lets them add one through a separate screen. onCreate sets the title, starts the fetch and binds
 * the adapter to the shared milkItems list. Both the fetch result and each item returned by the
 * add screen are written into that same list, and the adapter is then told to refresh. The pending
 * request is held in compositeDisposable and dropped in onDestroy.
 */
package com.garlano.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.garlano.R
import com.garlano.adapters.MilkPlanAdapter
import com.garlano.admin.activities.AddMilkPlanActivity
import com.garlano.apis.ApiConstants
import com.garlano.constants.AppConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.GetMilkReponse
import com.garlano.model.MilkItem
import com.garlano.model.User
import com.garlano.model.UserPref
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_milk_plan.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MilkPlanActivity : AppCompatActivity(), View.OnClickListener {

    private var milkPlanAdapter: MilkPlanAdapter? = null
    /**
     * Optional user passed in under "user_detail". Here it only decides the toolbar title.
     */
    var userDetal: User? = null

    val compositeDisposable = CompositeDisposable()
    /**
     * Backing list handed to the adapter. It is changed in place and never reassigned, so the
     * adapter keeps seeing the current items.
     */
    var milkItems: MutableList<MilkItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_milk_plan)

        setSupportActionBar(toolbar)
        userDetal = intent.getParcelableExtra("user_detail")

        // Title rule: a passed user or a Standard account gets select_product, and every other
        // case gets products.
        if (userDetal != null) {
            toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.select_product)
        } else {
            if (UserPref.userType == "Standard") {
                toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.select_product)
            } else {
                toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.products)
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        actionAddMilkPlan.setOnClickListener(this@MilkPlanActivity)

        // The fetch starts before the adapter exists. The result is delivered through the main
        // thread scheduler, which runs only after onCreate has returned and setRecyclerAdapter has
        // run.
        callGetMilkPlans()
        setRecyclerAdapter()
        // Standard users cannot add products, so the add button is hidden for them.
        if (UserPref.userType == "Standard") {
            actionAddMilkPlan.visibility = View.GONE
        }
    }

    private fun setRecyclerAdapter() {
        milkPlanAdapter = MilkPlanAdapter(this@MilkPlanActivity, milkItems)
        recyclerMilkPlan.layoutManager = LinearLayoutManager(this@MilkPlanActivity)
        recyclerMilkPlan.addItemDecoration(SimpleDividerItemDecoration(this@MilkPlanActivity))
        recyclerMilkPlan.adapter = milkPlanAdapter
    }

    private fun callGetMilkPlans() {
        MyProgressHelper.start(this@MilkPlanActivity)

        val service = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn runs the request on the io scheduler, and observeOn brings both callbacks
        // back to the main thread, where views and the list may be touched. Adding the
        // subscription to compositeDisposable lets onDestroy cancel it.
        compositeDisposable.add(service.getMilkPlans()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processMilkResponse(it)
            },
                {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                })
        )
    }

    private fun processMilkResponse(milkResponse: GetMilkReponse?) {
        // A response counts only if its code equals ApiConstants.SUCCESS; a null milk list then
        // gives an empty screen. Otherwise the server message is shown, or the generic error text
        // when the response or its message is null.
        if (milkResponse != null && milkResponse.code == ApiConstants.SUCCESS) {
            milkItems.clear()
            milkItems.addAll(milkResponse.milk.orEmpty())
            milkPlanAdapter?.notifyDataSetChanged()
        } else {
            Toast.makeText(this@MilkPlanActivity, milkResponse?.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.actionAddMilkPlan -> {
                // The new item comes back in onActivityResult under REQUEST_ADD_MILK.
                startActivityForResult<AddMilkPlanActivity>(AppConstants.REQUEST_ADD_MILK)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home triggers back navigation, yet super is still called and its result is returned.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels an unfinished request so its callbacks do not run against a destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both RESULT_OK and the request code must match, so a cancelled add screen leaves the
        // list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.REQUEST_ADD_MILK) {
            // The add screen must return the new item under "milk_data", or the !! throws. The
            // item is appended at the end without fetching again.
            val milkData: MilkItem = data?.getParcelableExtra<MilkItem>("milk_data")!!
            milkItems.add(milkData)
            milkPlanAdapter?.notifyDataSetChanged()
        }
    }
}
