/*
 * Shows the signed-in user's complaints in a list, loading them from the REST repository when the
 * screen opens. It reloads them whenever the add-complaint or complaint-reply screen returns
 * RESULT_OK. The activity owns complaintItems and passes that same list to ViewComplaintsAdapter.
 * Each response refills the list in place and then notifies the adapter. Each request goes into
 * compositeDisposable, which is cleared in onDestroy, and the add button is hidden for any
 * userType other than "Standard".
 */
package com.garlano.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.adapters.ViewComplaintsAdapter
import com.garlano.apis.ApiConstants
import com.garlano.constants.AppConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.ComplainItem
import com.garlano.model.GetComplaintsResponse
import com.garlano.model.UserPref
import com.garlano.user.activities.ComplaintActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_view_complaints.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

class ViewComplaintsActivity : AppCompatActivity() {

    /**
     * Collects every request started here so onDestroy can dispose them all at once; each reload
     * adds another entry.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * The adapter holds this exact list instance, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep showing stale rows.
     */
    private val complaintItems = mutableListOf<ComplainItem>()

    private var viewComplaintAdapter: ViewComplaintsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_complaints)

        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.customer_feedback)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        actionAddComplaint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivityForResult(
                        intentFor<ComplaintActivity>(),
                        AppConstants.REQUEST_ADD_COMPLAINT)
            }
        })

        // The adapter has to exist before the first fetch, because processComplaintResponse
        // refreshes through viewComplaintAdapter and the safe call would otherwise skip the
        // refresh.
        setRecyclerAdapter()

        callGetComplaints()

        // Only "Standard" users can add complaints. For any other type the click listener is still
        // set, but the button is gone.
        if (UserPref.userType != "Standard") {
            actionAddComplaint.visibility = View.GONE
        }
    }

    private fun setRecyclerAdapter() {
        viewComplaintAdapter = ViewComplaintsAdapter(this, complaintItems)
        recyclerComplaints.layoutManager = LinearLayoutManager(this)
        recyclerComplaints.addItemDecoration(SimpleDividerItemDecoration(this))
        recyclerComplaints.adapter = viewComplaintAdapter
    }

    /**
     * Shows the progress indicator, requests complaints for the stored mobile number on an IO
     * thread and handles the result on the main thread. Both the success and error branches stop
     * the indicator before doing anything else.
     */
    private fun callGetComplaints() {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(restApiRepository.getComplaints(UserPref.mobileNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<GetComplaintsResponse> { complaintResponse ->
                    MyProgressHelper.stop()
                    processComplaintResponse(complaintResponse)
                }, Consumer<Throwable> { e ->
                    e.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                }))
    }

    private fun processComplaintResponse(complaintResponse: GetComplaintsResponse?) {
        // A null response and a non-success code both fall to the else branch. That branch shows
        // the server message, or the generic error when the message is null.
        if (complaintResponse?.code == ApiConstants.SUCCESS) {
            complaintItems.clear()
            complaintResponse.complain?.let {
                // The list is ordered by the date field, largest first. A null complain list
                // leaves complaintItems empty after the clear.
                complaintItems.addAll(it.sortedByDescending { it.date })
            }
            viewComplaintAdapter?.notifyDataSetChanged()
            // The empty-state text is hidden first and shown again only when the refreshed list is
            // empty, so a successful reply with zero items still shows it.
            txtNoComplaint.visibility = View.GONE
            if (complaintItems.isEmpty()) {
                txtNoComplaint.visibility = View.VISIBLE
            }
        } else {
            Toast.makeText(this, complaintResponse?.message ?: getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled child screen causes no reload. Both request codes lead to the same full
        // refetch.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                AppConstants.REQUEST_ADD_COMPLAINT -> callGetComplaints()
                AppConstants.REQUEST_COMPLAINT_REPLY -> callGetComplaints()
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar up arrow acts like the back button; the item is still passed on to
            // super.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops pending responses from reaching this activity's
        // views after it is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
