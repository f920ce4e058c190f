/*
 * Shows the signed-in user's payment transactions in a list. onCreate sets up the toolbar and its
 * back arrow, binds an adapter to an empty list, then requests the transactions for the stored
 * mobile number on a background thread. On success the list is replaced by a copy sorted newest
 * first and a fresh adapter is bound. Otherwise the server message is shown as a toast. The
 * request's subscription is kept in a composite disposable that onDestroy clears.
 */
package com.garlano.user.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.PaymentHistory
import com.garlano.model.PaymentHistoryResponse
import com.garlano.model.UserPref
import com.garlano.user.adapters.PaymentHistoryAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_payment_history.*

class PaymentHistoryActivity : AppCompatActivity() {

    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private lateinit var historyAdapter: PaymentHistoryAdapter
    // Starts empty so the list can render before data arrives; it is later reassigned, not filled
    // in place.
    private var paymentHistories: MutableList<PaymentHistory> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        setSupportActionBar(toolbar)
        val title: TextView = toolbar.findViewById(R.id.txtTitle)
        title.text = getString(R.string.payment_history)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setRecyclerAdapter()
        callGetTransactions()
    }

    private fun setRecyclerAdapter(){
        historyAdapter = PaymentHistoryAdapter(this,paymentHistories)
        recyclerPayments.layoutManager = LinearLayoutManager(this)
        // setRecyclerAdapter runs twice, from onCreate and after a response, so this guard keeps a
        // second divider from being added.
        if (recyclerPayments.itemDecorationCount == 0) {
            recyclerPayments.addItemDecoration(SimpleDividerItemDecoration(this))
        }
        recyclerPayments.adapter = historyAdapter
    }


    private fun callGetTransactions(){
        // Stopped in both the success and error callbacks, so the spinner ends either way.
        MyProgressHelper.start(this@PaymentHistoryActivity)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // The request runs on the io scheduler, and results come back on the main thread so the
        // callbacks can touch views.
        compositeDisposable.add(
            restApiRepository.getTransactions(UserPref.mobileNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    processHistoryResponse(it)
                },{
                    it.printStackTrace()
                    MyProgressHelper.stop()
                }))

    }

    private fun processHistoryResponse(historyResponse: PaymentHistoryResponse?){
        if (historyResponse?.code == ApiConstants.SUCCESS){
            // Newest payments first
            paymentHistories = historyResponse.paymentHistory!!.sortedByDescending { it.date }.toMutableList()
            // A new adapter is needed because the old one still holds the list that was just
            // replaced.
            setRecyclerAdapter()
        }else{
            Toast.makeText(this,historyResponse?.message!!,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handles the toolbar's up arrow enabled in onCreate.
        if (item?.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposes any pending request so its callbacks don't run on a destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }


}
