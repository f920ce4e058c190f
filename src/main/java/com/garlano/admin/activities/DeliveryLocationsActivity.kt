/*
 * Shows the delivery cities and their localities as one sectioned list, and lets the user add or
 * delete them. Every path ends in callGetCity: startup, pull-to-refresh, a successful add screen
 * and each delete all fetch the full city list again. processCityResponse then sorts that list,
 * and updateDeliveryLocation turns it into a new adapter. Network calls run on the io scheduler
 * and deliver on the main thread. They are held in compositeDisposable until onDestroy clears
 * them.
 */
package com.garlano.admin.activities

import android.app.Activity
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
import com.garlano.admin.adapters.DeliveryLocationSection
import com.garlano.apis.ApiConstants
import com.garlano.constants.AppConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.City
import com.garlano.model.GetCityResponse

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_delivery_locations.*

import org.jetbrains.anko.startActivityForResult

class DeliveryLocationsActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds every request still running, so onDestroy can dispose of them together and no callback
     * touches the views of a destroyed activity.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_locations)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.delivery_locations)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        actionAddCity.setOnClickListener(this)
        actionAddLocality.setOnClickListener(this)
        // Pull-to-refresh passes true, because the swipe spinner is already showing.
        swipeRefreshCityLocality.setOnRefreshListener {
            callGetCity(true)
        }
        callGetCity(false)
    }

    /**
     * The blocking progress dialog is skipped when refreshing. Both the success and error
     * callbacks stop the dialog and the spinner, so neither stays on screen after a failed call.
     */
    private fun callGetCity(isRefreshing: Boolean) {
        if (!isRefreshing) {
            MyProgressHelper.start(this)
        }
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.getCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cityResponse ->
                    MyProgressHelper.stop()
                    swipeRefreshCityLocality.isRefreshing = false
                    processCityResponse(cityResponse)
                }, { e ->
                    e.printStackTrace()
                    MyProgressHelper.stop()
                    swipeRefreshCityLocality.isRefreshing = false
                }))
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {
        // Only a response whose code equals ApiConstants.SUCCESS is used. Any other code shows the
        // server's message as a toast and keeps the current list.
        if (cityResponse != null && cityResponse.code == ApiConstants.SUCCESS) {
            // Cities are ordered by name. A null list leaves the list already on screen unchanged;
            // an empty one clears it.
            val cities = cityResponse.cities?.sortedBy { it.cityName }
            if (cities != null) {
                updateDeliveryLocation(cities)
            }
        } else {
            Toast.makeText(this, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a new adapter on each load instead of editing the old one. Each city becomes one
     * DeliveryLocationSection whose localities are sorted, so [Zeta, Alpha] shows as Alpha, Zeta.
     */
    private fun updateDeliveryLocation(cities: List<City>) {
        val sectionAdapter = SectionedRecyclerViewAdapter()
        for (city in cities) {
            val deliveryLocationSection = DeliveryLocationSection(this,
                    city.cityName, city.localityName!!.sortedBy { it }.toMutableList())
            sectionAdapter.addSection(deliveryLocationSection)
        }

        recyclerCityLocality.layoutManager = LinearLayoutManager(this)
        // Decorations pile up on a RecyclerView, so without this check each reload would add one
        // more divider and draw them stacked.
        if (recyclerCityLocality.itemDecorationCount == 0) {
            recyclerCityLocality.addItemDecoration(SimpleDividerItemDecoration(this))
        }
        recyclerCityLocality.adapter = sectionAdapter
    }

    /**
     * Public, so code holding this activity can start a delete. The server's reply is not checked;
     * the callback stops the dialog and fetches the whole list again.
     */
    fun deleteCity(cityName: String) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.deleteCity(cityName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ deleteResponse ->
                    MyProgressHelper.stop()
                    callGetCity(false)
                }, { e ->
                    e.printStackTrace()
                    MyProgressHelper.stop()
                }))
    }

    /**
     * Same flow as deleteCity, but for one locality: both names go to the server and the full list
     * is reloaded.
     */
    fun deleteLocality(cityName: String, localityName: String) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.deleteCityLocality(cityName, localityName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ deleteResponse ->
                    MyProgressHelper.stop()
                    callGetCity(false)
                }, { e ->
                    e.printStackTrace()
                    MyProgressHelper.stop()
                }))
    }

    /**
     * Both add buttons open their screens for a result, so onActivityResult can reload the list
     * when they report success.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.actionAddCity -> startActivityForResult<AddCityActivity>(AppConstants.REQUEST_ADD_CITY)
            R.id.actionAddLocality -> startActivityForResult<AddLocalityActivity>(AppConstants.REQUEST_ADD_LOCALITY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled screen or another request code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && (requestCode == AppConstants.REQUEST_ADD_CITY || requestCode == AppConstants.REQUEST_ADD_LOCALITY)) {
            callGetCity(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow acts like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear disposes of pending requests but leaves the container usable.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
