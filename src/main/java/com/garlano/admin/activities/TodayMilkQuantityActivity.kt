/*
 * Shows today's total milk to deliver, split into morning and evening sections. It combines the
 * subscriptions passed in the launching intent with milk plans fetched from the server. onCreate
 * stores the subscriptions in todaySubscriptions, then callGetMilkPlans fetches plans and hands
 * the response to processMilkResponse. On success, processTodayMilkQuantity matches subscriptions
 * to milk items by name, sums quantities per time slot, prices them at each item's rate and binds
 * two sections to the recycler view. compositeDisposable holds the request so that onDestroy can
 * drop it.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.TodayMilkQuantitySection
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.GetMilkReponse
import com.garlano.model.MilkItem
import com.garlano.model.TodayMilkQuantity
import com.garlano.model.TodaySubscription

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_today_milk_quantity.*

class TodayMilkQuantityActivity : AppCompatActivity() {
    // Holds the plan request. It is cleared in onDestroy so the result callback does not run
    // against a destroyed activity.
    val compositeDisposable = CompositeDisposable()
    // Replaced in onCreate from the "today_subscription" extra before the fetch starts.
    // processTodayMilkQuantity reads it once the response arrives.
    var todaySubscriptions: List<TodaySubscription> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_milk_quantity);
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.today_net_quantity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Must be set before callGetMilkPlans, because the response handler filters this list.
        todaySubscriptions=intent.getParcelableArrayListExtra("today_subscription")
        callGetMilkPlans()
    }

    private fun callGetMilkPlans() {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn runs the network call on the IO scheduler wherever it sits in the chain.
        // observeOn delivers the result on the main thread so the handlers can touch views.
        compositeDisposable.add(repository.getMilkPlans().
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe({
                    MyProgressHelper.stop()
                    processMilkResponse(it)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                })
        )
    }

    private fun processMilkResponse(milkReponse: GetMilkReponse?) {
        // Only a response whose code equals ApiConstants.SUCCESS is turned into the list. Any
        // other response shows the server's message as a toast.
        if (milkReponse != null && milkReponse.code==ApiConstants.SUCCESS) {
            processTodayMilkQuantity(milkItems = milkReponse.milk!!)
        } else {
            val toast = Toast.makeText(this, milkReponse!!.message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun processTodayMilkQuantity(milkItems: List<MilkItem>) {
        val todayQuantityMorning = ArrayList<TodayMilkQuantity>()
        val todayQuantityEvening = ArrayList<TodayMilkQuantity>()
        val todayMorningSubscription = ArrayList<TodaySubscription>()
        val todayEveningSubscription = ArrayList<TodaySubscription>()
        // Slot matching ignores case, so "Morning" and "morning" both count. Subscriptions with
        // any other slot appear in neither section.
        todayMorningSubscription.addAll(todaySubscriptions.filter { it.preferredTimeSlot.equals(getString(R.string.morning), true) })
        todayEveningSubscription.addAll(todaySubscriptions.filter { it.preferredTimeSlot.equals(getString(R.string.evening), true) })
        // Sum the quantity of each milk per time slot and price it at the milk's rate
        for (milkItem in milkItems) {
            var eveningQuantity=0f
            var morningQuantity=0f
            // Example: two morning subscriptions for the same milk with quantities 1 and 0.5 give
            // morningQuantity 1.5. At a rate of 50 the row amount is 75.
            for(morningMilk in todayMorningSubscription){
                if(milkItem.milkName==morningMilk.milkName){
                    morningQuantity+=morningMilk.quantityToDeliver.toFloat()
                }
            }
            for(eveningMilk in todayEveningSubscription){
                if(milkItem.milkName==eveningMilk.milkName){
                    eveningQuantity+=eveningMilk.quantityToDeliver.toFloat()
                }
            }
            // A milk with no quantity in a slot gets no row in that slot's section.
            if(morningQuantity>0){
                todayQuantityMorning.add(TodayMilkQuantity(milkItem.milkName,morningQuantity,morningQuantity*milkItem.rate))
            }
            if(eveningQuantity>0){
                todayQuantityEvening.add(TodayMilkQuantity(milkItem.milkName,eveningQuantity,eveningQuantity*milkItem.rate))
            }


        }
        // Morning is added first, so it appears above evening.
        val adapter = SectionedRecyclerViewAdapter()
        adapter.addSection(TodayMilkQuantitySection(getString(R.string.morning),todayQuantityMorning))
        adapter.addSection(TodayMilkQuantitySection(getString(R.string.evening),todayQuantityEvening))
        recyclerNetQuantity.layoutManager = LinearLayoutManager(this)
        recyclerNetQuantity.addItemDecoration(SimpleDividerItemDecoration(this))
        recyclerNetQuantity.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if(item?.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

}
