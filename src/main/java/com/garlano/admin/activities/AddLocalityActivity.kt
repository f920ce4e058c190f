/*
 * Lets an admin pick a city and add a locality to it through the REST repository. onCreate sets up
 * the toolbar and the submit listener, then fetches the cities, and the reply fills the spinner
 * with a sorted list headed by a prompt row. Submit checks that a real city and a non-blank name
 * were given before posting an AddLocalityRequest, and success clears the name so more can be
 * entered. Both network calls show a progress dialog and are kept in compositeDisposable, which
 * onDestroy clears; going back or up reports RESULT_OK.
 */
package com.garlano.admin.activities

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import android.support.v7.app.AppCompatActivity

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.AddLocalityRequest
import com.garlano.model.City
import com.garlano.model.GetCityResponse
import com.garlano.model.AddCityResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_locality.*
import kotlinx.android.synthetic.main.activity_add_locality.view.*

class AddLocalityActivity : AppCompatActivity(), View.OnClickListener {
    // Holds the subscriptions of both network calls so onDestroy can dispose them together and no
    // callback reaches the views after the activity is gone.
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_locality)
        setSupportActionBar(toolbar)
        toolbar.txtTitle.text = getString(R.string.add_locality)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        btnSubmit.setOnClickListener(this)
        // The city list is fetched once per creation; until it arrives the spinner has no adapter,
        // so a submit is refused with the select-city message.
        callGetCity()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.btnSubmit) {
            // Index 0 is the prompt row added by processCityResponse, so only higher positions are
            // real cities; with no adapter yet the position is -1 and is refused as well.
            if (spinnerSelectCity.selectedItemPosition > 0) {
                val localityName = edtLocalityName.text.toString().trim()
                if (localityName.isNotEmpty()) {
                    // The request carries the city's name, not its id.
                    val cityName = (spinnerSelectCity.selectedItem as City).cityName
                    callAddCityLocality(AddLocalityRequest(cityName, localityName))
                } else {
                    Toast.makeText(this, R.string.please_enter_locality_name, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, R.string.please_select_city, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun callGetCity() {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(
                restApiRepository.getCity()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            MyProgressHelper.stop()
                            // The dialog is stopped before the reply is handled, so a toast from
                            // processCityResponse is not hidden behind it.
                            processCityResponse(response)
                        }, { error ->
                            error.printStackTrace()
                            MyProgressHelper.stop()
                        })
        )
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {
        if (cityResponse != null && cityResponse.code == ApiConstants.SUCCESS) {
            // Sorting and then copying to a mutable list makes room to insert the prompt; a null
            // city list makes the whole chain null and leaves the spinner untouched. For example,
            // [Pune, Agra] becomes [prompt, Agra, Pune].
            val citiesList = cityResponse.cities?.sortedBy { it.cityName }?.toMutableList()
            // Position 0 is a "select city" prompt, not a real city
            citiesList?.add(0, City(-1, getString(R.string.select_city), null))
            // Once the prompt is added, a non-null list always holds at least one row, so this
            // check in effect only guards against null.
            if (citiesList != null && !citiesList.isEmpty()) {
                val citySpinnerAdapter = CitySpinnerAdapter(this, citiesList)
                spinnerSelectCity.adapter = citySpinnerAdapter
            }
        } else {
            Toast.makeText(this, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun callAddCityLocality(localityRequest: AddLocalityRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(
                restApiRepository.addCityLocality(localityRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            MyProgressHelper.stop()
                            // The dialog is stopped first so the result toast shows on a free
                            // screen.
                            processLocalityResponse(response)
                        }, { error ->
                            error.printStackTrace()
                            MyProgressHelper.stop()
                        })
        )
    }

    private fun processLocalityResponse(localityResponse: AddCityResponse?) {
        if (localityResponse != null && localityResponse.code == ApiConstants.SUCCESS) {
            Toast.makeText(this, R.string.locality_added_successfully, Toast.LENGTH_SHORT).show()
            // Only the name is cleared, not the city, so several localities can be added to one
            // city in a row.
            edtLocalityName.setText("")
        } else {
            Toast.makeText(this, localityResponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Up is handled by onBackPressed, which finishes the activity; the super result is still
        // returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear disposes pending calls but leaves the container usable, before the views are torn
        // down by super.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // RESULT_OK is set whether or not a locality was added, and it must be set before finish
        // to reach the caller.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
