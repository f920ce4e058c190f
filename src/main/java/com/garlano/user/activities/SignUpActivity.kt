/*
 * Registers a new user: the screen loads cities from the server into a city spinner, fills a
 * locality spinner from the chosen city, and on submit validates the typed fields and both
 * selections before sending a sign-up request. Each network call is added to one
 * CompositeDisposable that onDestroy clears. A successful sign-up copies the returned user into
 * UserPref, starts the Firebase registration service, opens the user home screen on a cleared
 * task, sends the current messaging token if one exists, and finishes this screen. Once filled,
 * position 0 of each spinner holds a prompt entry, so the submit checks treat that position as no
 * choice.
 */
package com.garlano.user.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId
import com.paytm.pgsdk.Log
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.admin.adapters.LocalitySpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.firebase.FirebaseRegistrationIntentService
import com.garlano.helper.MyProgressHelper
import com.garlano.model.City
import com.garlano.model.ClientTokenRequest
import com.garlano.model.GetCityResponse
import com.garlano.model.SignUpRequest
import com.garlano.model.SignUpResponse
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.jetbrains.anko.startService
import org.jetbrains.anko.toast

class SignUpActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * Holds every request subscription so that onDestroy can drop them all and no result callback
     * runs against a destroyed screen.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Backs the city spinner, so index i here is spinner position i; onCitySelected relies on
     * this, with the prompt entry at index 0.
     */
    var cities: MutableList<City> = ArrayList()
    /**
     * Backs the locality spinner; setCityLocalities rebuilds this same list in place with the
     * prompt at index 0.
     */
    var localities: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        setSupportActionBar(toolbar)
        val titleView = toolbar.findViewById<TextView>(R.id.txtTitle)
        titleView.text = getString(R.string.sign_up)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        btnSubmit.setOnClickListener(this)
        spinnerSelectCity.onItemSelectedListener = onCitySelected
        // Cities are fetched once per creation; until the reply arrives the city spinner has no
        // adapter.
        callGetCity()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                val fullName = edtFullName.text.toString().trim()
                val mobile = edtMobile.text.toString().trim()
                val password = edtPassword.text.toString().trim()
                val confirmPassword = edtConfirmPassword.text.toString().trim()
                val address = edtFullAddress.text.toString().trim()
                if (validateUser(fullName, mobile, password, confirmPassword, address)) {
                    // With no adapter the selected position is -1, so checking for 0 or less
                    // covers both an empty spinner and the prompt entry.
                    if (spinnerSelectCity.selectedItemPosition <= 0) {
                        Toast.makeText(this@SignUpActivity, R.string.please_select_city, Toast.LENGTH_SHORT).show()
                    } else {
                        if (spinnerSelectLocality.selectedItemPosition == 0) {
                            Toast.makeText(this@SignUpActivity, R.string.please_select_locality, Toast.LENGTH_SHORT).show()
                        } else {
                            // The city is sent by the name of the selected City and the locality
                            // by its displayed text.
                            callSignUp(SignUpRequest(fullName, mobile, password, (spinnerSelectCity.selectedItem as City).cityName, spinnerSelectLocality.selectedItem.toString(), address, address, ""))
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a single toast; for example, an empty
     * name and an empty mobile only report the name.
     */
    private fun validateUser(name: String, mobile: String, password: String, confirmPassword: String, address: String): Boolean {
        if (name.isEmpty()) {
            Toast.makeText(this@SignUpActivity, R.string.please_enter_full_name, Toast.LENGTH_SHORT).show()
            return false
        }
        if (mobile.isEmpty()) {
            Toast.makeText(this@SignUpActivity, R.string.please_enter_mobile, Toast.LENGTH_SHORT).show()
            return false
        }
        if (password.isEmpty()) {
            Toast.makeText(this@SignUpActivity, R.string.please_enter_password, Toast.LENGTH_SHORT).show()
            return false
        }
        if (password != confirmPassword) {
            Toast.makeText(this@SignUpActivity, R.string.password_and_confirm_password_are_not_same, Toast.LENGTH_SHORT).show()
            return false
        }

        if (address.isEmpty()) {
            Toast.makeText(this@SignUpActivity, R.string.please_enter_address, Toast.LENGTH_SHORT).show()
            return false
        }
        return true

    }

    private fun callGetCity() {
        MyProgressHelper.start(this)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn runs the request on the IO scheduler wherever it sits in the chain, while
        // observeOn delivers the reply on the main thread so views can be touched.
        compositeDisposable.add(restApiRepository.getCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    processCityResponse(it)
                }, {
                    it.printStackTrace()
                    // On a network error only the progress indicator is stopped; the city spinner
                    // gets no adapter and no locality list is set.
                    MyProgressHelper.stop()
                }))
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {
        if (cityResponse?.code == ApiConstants.SUCCESS) {
            cityResponse.cities?.let {
                // Example: a reply with Pune and Agra is stored as Agra, Pune, and the prompt is
                // then inserted before them.
                this.cities.addAll(it.sortedBy { it.cityName })
            }
        } else {
            Toast.makeText(this@SignUpActivity, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        }
        // Placeholder entry at position 0
        cities?.let {
            // After a non-success reply the list holds only this prompt, so the spinner still
            // shows one entry.
            cities.add(0, City(-1, getString(R.string.select_city), null))
        }
        if (cities != null && cities.isNotEmpty()) {
            val citySpinnerAdapter = CitySpinnerAdapter(this, cities)
            spinnerSelectCity.adapter = citySpinnerAdapter
        }

        // Until a city is picked, the locality spinner shows only its prompt.
        setCityLocalities(null)

    }

    /**
     * The shared list is cleared and refilled rather than replaced, then wrapped in a new adapter.
     * A null or empty input leaves only the prompt; for example, A and B give prompt, A, B.
     */
    private fun setCityLocalities(localities: MutableList<String>?) {
        this@SignUpActivity.localities.clear()
        this@SignUpActivity.localities.add(getString(R.string.select_locality))
        localities?.let {
            if (it.isNotEmpty()) {
                this@SignUpActivity.localities.addAll(it)
            }
        }
        val localitySpinnerAdapter = LocalitySpinnerAdapter(this@SignUpActivity, this@SignUpActivity.localities)
        spinnerSelectLocality.adapter = localitySpinnerAdapter
    }

    private val onCitySelected = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Choosing the prompt at position 0 does nothing, so any locality list from an earlier
            // city stays in place.
            if (position > 0) {
                // A city whose locality list is null resets the locality spinner to just its
                // prompt.
                setCityLocalities(cities[position].localityName?.toMutableList())
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

    }

    private fun callSignUp(signUpRequest: SignUpRequest) {
        MyProgressHelper.start(this)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(restApiRepository.signUp(signUpRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    processSignUpResponse(it)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                }))

    }

    /**
     * On a success code the returned user is saved and the app moves on; any other code shows the
     * server's message.
     */
    private fun processSignUpResponse(signUpResponse: SignUpResponse?) {
        if (signUpResponse?.code == ApiConstants.SUCCESS) {
            signUpResponse.user.let {
                UserPref.mobileNumber = it.mobileNumber
                UserPref.name = it.name
                UserPref.address = it.address
                UserPref.userType = it.userType
                // A missing city or locality is stored as empty text.
                UserPref.cityName = it.cityName ?: ""
                UserPref.localityName = it.localityName ?: ""
                startService<FirebaseRegistrationIntentService>()
                val homeIntent = Intent(this@SignUpActivity, UserHomeActivity::class.java)
                // Together these flags start home as a new task and remove this screen and earlier
                // ones, so back from home does not return here.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(homeIntent)
                if (FirebaseInstanceId.getInstance().token != null) {
                    // The token is sent keyed by the mobile number just written to UserPref.
                    updateFirebaseToken(ClientTokenRequest(UserPref.mobileNumber, FirebaseInstanceId.getInstance().token!!))
                }
                finish()
            }
        } else {
            Toast.makeText(this@SignUpActivity, signUpResponse?.message!!, Toast.LENGTH_SHORT).show()

        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow acts like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear disposes every pending subscription but keeps the container usable.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Only the response is logged; failures are printed and not shown to the user.
     */
    private fun updateFirebaseToken(clientTokenRequest: ClientTokenRequest) {
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(restApiRepository.updateFirebaseToken(clientTokenRequest)
                .subscribe({
                    Log.d("Token response", it.toString())
                }, {
                    it.printStackTrace()
                }))
    }
}
