/*
 * Loads the notifications for the mobile number stored in UserPref and lists them newest first,
 * optionally keeping only those inside a date range passed in the starting intent. onCreate reads
 * the range, binds the adapter to notificationItems and starts the request.
 * processNotificationResponse then refills that list in place and notifies the adapter. Each new
 * intent delivered to a running instance triggers another fetch, and onDestroy cancels any request
 * still pending.
 */
package com.garlano.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.adapters.NotificationAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.NotificationData
import com.garlano.model.NotificationResponse
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_notifications.*

import org.jetbrains.anko.toast

class NotificationsActivity : AppCompatActivity() {

    private var notificationAdapter: NotificationAdapter? = null
    val compositeDisposable = CompositeDisposable()
    /**
     * Shared with the adapter. It is cleared and refilled on each successful response rather than
     * reassigned.
     */
    private var notificationItems: MutableList<NotificationData> = mutableListOf()
    /**
     * Same units as NotificationData.date. A value of 0 means no bound was given.
     */
    private var fromDate: Long = 0
    private var toDate: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        setSupportActionBar(toolbar)

        // to_date is read only when from_date is present. Any missing key leaves 0.
        if (intent.hasExtra("from_date")) {
            fromDate = intent.getLongExtra("from_date", 0)
            toDate = intent.getLongExtra("to_date", 0)
        }

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.notifications)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The adapter is bound before the request so the response handler always has it.
        setRecyclerAdapter()
        callGetNotifications()
    }

    private fun setRecyclerAdapter() {
        notificationAdapter = NotificationAdapter(this@NotificationsActivity, notificationItems)
        recyclerNotifications.layoutManager = LinearLayoutManager(this@NotificationsActivity)
        recyclerNotifications.addItemDecoration(SimpleDividerItemDecoration(this@NotificationsActivity))
        recyclerNotifications.adapter = notificationAdapter
    }

    private fun callGetNotifications() {
        MyProgressHelper.start(this@NotificationsActivity)

        val service = RestApiRepositoryProvider.provideRestApiRepository()
        // The request runs on the io scheduler and delivers on the main thread. It is kept in
        // compositeDisposable so onDestroy can cancel it.
        compositeDisposable.add(service.getNotifications(UserPref.mobileNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processNotificationResponse(it)
            },
                {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                })
        )
    }

    private fun processNotificationResponse(notificationResponse: NotificationResponse?) {
        // Only code SUCCESS counts. Any other response shows the server message, or the generic
        // error when the response or its message is null.
        if (notificationResponse != null && notificationResponse.code == ApiConstants.SUCCESS) {
            notificationItems.clear()
            // Filtering needs both bounds above zero. If either is 0, every notification is shown.
            if (fromDate > 0 && toDate > 0){
                // keep only notifications inside the selected date range, newest first
                var filteredList:MutableList<NotificationData> = mutableListOf()
                notificationResponse.notification!!.forEach {
                    // Both ends of the range are inclusive. toDate is the start of the last day,
                    // so the whole of that day (until the next midnight) is kept.
                    if (!(fromDate > it.date || toDate + 86400000 <= it.date)){
                        filteredList.add(it)
                    }
                }
                // sortedByDescending returns a new list. Items with equal dates keep the order the
                // server sent them in.
                val listSorted =
                    filteredList.sortedByDescending { notificationData ->
                        notificationData.date
                    }
                notificationItems.addAll(listSorted)
            } else {
                val listSorted =
                    notificationResponse.notification!!.sortedByDescending { notificationData ->
                        notificationData.date }
                notificationItems.addAll(listSorted)
            }

            // A single notify covers both the filtered and unfiltered branches.
            notificationAdapter?.notifyDataSetChanged()
        } else {
            Toast.makeText(this@NotificationsActivity, notificationResponse?.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The fetch again uses the fromDate and toDate read in onCreate. The new intent's extras
        // are not read.
        callGetNotifications()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // Home triggers back navigation, and super still handles the item.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels an unfinished request so its callbacks do not touch the destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
