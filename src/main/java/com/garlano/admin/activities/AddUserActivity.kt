/*
 * Android screen that registers a new user: it loads the city list into one spinner, fills a
 * locality spinner from the chosen city, checks the typed fields and sends a sign-up request.
 * onCreate wires the listeners and starts the city request. Its result fills the cities list with
 * a placeholder at index 0, and choosing a city rebuilds the localities list. Submitting runs the
 * field checks, then the spinner checks, then callAddUser, whose success opens
 * ViewUserDetailActivity. Both requests are held in compositeDisposable until onDestroy.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.admin.adapters.LocalitySpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.City
import com.garlano.model.GetCityResponse
import com.garlano.model.SignUpRequest
import com.garlano.model.SignUpResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_user.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Provides user registration from where new client can add into system.
 */
class AddUserActivity
    : AppCompatActivity(), View.OnClickListener {

    // Collects both network subscriptions so onDestroy can dispose them together and no callback
    // touches views after the screen is gone.
    val compositeDisposable = CompositeDisposable()
    // Backs the city spinner one-to-one, so a spinner position is also an index into this list.
    var cities = mutableListOf<City>()
    // Backs the locality spinner; setCityLocalities rebuilds it in place with its placeholder
    // first.
    var localities = mutableListOf<String>()

    val onCitySelected: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 is the placeholder City with id -1 and no localities, so it is skipped
            // and the locality list is left unchanged.
            if (position > 0) {
                val selectedCity = cities[position]
                setCityLocalities(selectedCity.localityName?.toMutableList());
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.add_user)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        btnSubmit.setOnClickListener(this)
        spinnerSelectCity.onItemSelectedListener = onCitySelected
        // The listener is attached before any adapter exists, so the spinner's initial selection
        // of position 0 on the loaded list falls into the skipped placeholder case.
        callGetCity()
    }

    override fun onClick(view: View?) {
        val fullName = edtFullName.text.toString().trim()
        val mobileNo = edtMobile.text.toString().trim()
        val fullAddress = edtFullAddress.text.toString().trim()
        val deliveryBoy = edtDeliveryBoy.text.toString().trim()

        // Field messages come first; spinner messages appear only once name, mobile and address
        // are all non-empty.
        if (validateUser(fullName, mobileNo, fullAddress)) {
            val cityPosition = spinnerSelectCity.selectedItemPosition
            // Both spinners keep their placeholder at index 0, so a zero position means the user
            // made no choice (-1: no city list loaded).
            if (cityPosition <= 0) {
                Toast.makeText(this, R.string.please_select_city, Toast.LENGTH_SHORT).show()
            } else {
                val localityPosition = spinnerSelectLocality.selectedItemPosition
                // A city position above 0 means processCityResponse already ran and installed a
                // locality adapter, so this position is never -1 here.
                if (localityPosition == 0) {
                    Toast.makeText(this, R.string.please_select_locality, Toast.LENGTH_SHORT).show()
                } else {
                    val city = (spinnerSelectCity.selectedItem as City).cityName
                    val locality = spinnerSelectLocality.selectedItem.toString()
                    // mobileNo fills two constructor slots and fullAddress two more; deliveryBoy
                    // is sent as typed and may be empty, since it is not validated.
                    callAddUser(SignUpRequest(fullName, mobileNo, mobileNo, city, locality, fullAddress, fullAddress, deliveryBoy))
                }
            }
        }
    }

    // Checks run in order and only the first failure is shown, e.g. empty name and mobile show
    // just the name message; inputs arrive trimmed, so whitespace alone counts as empty.
    private fun validateUser(fullName: String, mobileNo: String, fullAddress: String): Boolean {
        when {
            fullName.isEmpty() -> {
                Toast.makeText(this, R.string.please_enter_full_name, Toast.LENGTH_SHORT).show()
                return false
            }
            mobileNo.isEmpty() -> {
                Toast.makeText(this, R.string.please_enter_mobile, Toast.LENGTH_SHORT).show()
                return false
            }
            fullAddress.isEmpty() -> {
                Toast.makeText(this, R.string.please_enter_address, Toast.LENGTH_SHORT).show()
                return false
            }
            else -> return true
        }
    }

    private fun callGetCity() {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // The request runs on an io thread and results arrive on the main thread, where the
        // spinners are updated.
        compositeDisposable.add(restApiRepository.getCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            MyProgressHelper.stop()
                            processCityResponse(it)
                        },
                        {
                            // On failure no adapter is set, so the city position stays -1 and
                            // submitting shows the select-city message.
                            it.printStackTrace()
                            MyProgressHelper.stop()
                            toast(R.string.something_went_wrong)
                        }
                )
        )
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {
        if (cityResponse == null || cityResponse.code != ApiConstants.SUCCESS) {
            Toast.makeText(this, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        } else if (cityResponse.cities != null) {
            // Sorting happens before the placeholder is inserted, e.g. [Pune, Agra] becomes
            // [placeholder, Agra, Pune], and position 2 selects Pune.
            cities.addAll(cityResponse.cities.sortedBy { it.cityName })
        }
        // The placeholder is added on every path through this method, so index 0 always holds it.
        cities.add(0, City(-1, getString(R.string.select_city), null))

        if (cities.isNotEmpty()) {
            val cityAdapter = CitySpinnerAdapter(this, cities)
            spinnerSelectCity.adapter = cityAdapter
        }

        // Show only the placeholder until a city is chosen
        setCityLocalities(null)
    }

    private fun setCityLocalities(localities: MutableList<String>?) {
        // The shared list is cleared and refilled; null or empty input leaves only the
        // placeholder.
        this.localities.clear()
        this.localities.add(getString(R.string.select_locality))
        if (localities != null && localities.isNotEmpty()) {
            this.localities.addAll(localities)
        }
        // A fresh adapter resets the selection to position 0, so each city change requires
        // choosing a locality again.
        val localitiesAdapter = LocalitySpinnerAdapter(this, this.localities)
        spinnerSelectLocality.adapter = localitiesAdapter
    }

    private fun callAddUser(signUpRequest: SignUpRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // Same threading as callGetCity: the network call runs on io and the response is handled
        // on the main thread.
        compositeDisposable.add(restApiRepository.signUp(signUpRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            MyProgressHelper.stop()
                            processAddUserResponse(it)
                        },
                        {
                            // On failure only the progress indicator stops; the form keeps its
                            // values for another try.
                            it.printStackTrace()
                            MyProgressHelper.stop()
                        }
                )
        )
    }

    private fun processAddUserResponse(signUpResponse: SignUpResponse?) {
        if (signUpResponse == null || signUpResponse.code != ApiConstants.SUCCESS) {
            Toast.makeText(this, signUpResponse?.message!!, Toast.LENGTH_SHORT).show()
        } else {
            // The returned user is passed under the key "user_detail", and finish removes this
            // form so Back does not return to it.
            startActivity<ViewUserDetailActivity>("user_detail" to signUpResponse.user)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home arrow behaves like the Back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposes every pending request before the activity is torn down.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
