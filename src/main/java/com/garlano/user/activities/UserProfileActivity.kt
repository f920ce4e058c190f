/*
 * Shows a customer's profile and current milk subscription, and sends edits of the address and
 * delivery person, plus city and locality for non-Standard users, to the server. onCreate reads
 * the user and subscription from intent extras and fills the views. It then starts async requests
 * for the city list and, for non-Standard users, the user's subscriptions, whose results arrive on
 * the main thread and refill the views. The cities and localities lists back the two spinners, and
 * the locality list is rebuilt whenever a city is chosen, either in code when restoring the saved
 * city or by the user. Every request is held in one CompositeDisposable that onDestroy clears.
 */
package com.garlano.user.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.activities.MilkPlanActivity
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.admin.adapters.LocalitySpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.City
import com.garlano.model.GetCityResponse
import com.garlano.model.GetCurrentSubscriptionResponse
import com.garlano.model.SignUpResponse
import com.garlano.model.Subscription
import com.garlano.model.UpdateProfileRequest
import com.garlano.model.User
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_profile.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Acts as its own click listener, so both buttons are routed through onClick by view id.
 */
class UserProfileActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Collects every Rx subscription so onDestroy can drop callbacks that would otherwise touch
     * views after the screen is gone.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Read only for non-Standard sessions, where setUserDetails and onClick require it to be
     * non-null; Standard sessions use UserPref instead.
     */
    var user: User? = null
    var subscription: Subscription? = null
    /**
     * Backs the city spinner; after processCityResponse, index 0 is a placeholder, so spinner
     * positions equal list indices.
     */
    var cities: MutableList<City> = ArrayList()
    /**
     * Backs the locality spinner, with the "select locality" placeholder at index 0.
     */
    var localities: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.user_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if(intent.hasExtra("subscription")) {
            subscription = intent.getParcelableExtra("subscription")
        }
        if(intent.hasExtra("user_detail")){
            user = intent.getParcelableExtra("user_detail")
        }
        btnUpdate.setOnClickListener(this)
        btnAddSubscription.setOnClickListener(this)
        spinnerSelectCity.onItemSelectedListener = onCitySelected
        // Text fields are filled now, while the city spinner stays without an adapter until
        // callGetCity's response arrives.
        setUserDetails()
        setSubscriptionDetail()
        callGetCity()

    }

    private fun setUserDetails() {

        // Standard users edit only their stored profile: values come from UserPref, the delivery
        // and add-subscription controls are hidden, and the spinners are locked because the update
        // request sends the stored city and locality.
        if(UserPref.userType == "Standard") {
            txtUserName.text = "Name: ${UserPref.name}"
            txtUserMobile.text = "Mobile: ${UserPref.mobileNumber}"
            edtFullAddress.setText(UserPref.address)
            txtDeliveryBoy.visibility = View.GONE
            edtDeliveryBoy.visibility = View.GONE
            btnAddSubscription.visibility = View.GONE
            spinnerSelectCity.isEnabled = false
            spinnerSelectLocality.isEnabled = false
        }else{
            txtUserName.text = "Name: ${user?.name}"
            txtUserMobile.text = "Mobile: ${user?.mobileNumber}"
            edtFullAddress.setText(user?.address)
            edtDeliveryBoy.setText(user?.deliveryBoy)
            // The server's subscription replaces any one passed in the intent once the response
            // arrives.
            callGetUserSubscription(user!!.mobileNumber)
        }

    }

    private fun setSubscriptionDetail() {

        // With no subscription the text views keep their layout defaults.
        if (subscription != null) {
            txtUserSubscribedPlan.text = "Subscribed Milk: ${subscription?.milkName}"
            txtScheduleDays.text = "Scheduled Days: ${subscription?.scheduledDays}"
            txtDeliveryTime.text = "Delivery Time: ${subscription?.prefferedDeliveryTime}"
            txtStartEndDate.text =
                    "Start Date: ${SimpleDateFormatter.getDateddMMyyyy(subscription!!.startDate)} End Date: ${SimpleDateFormatter.getDateddMMyyyy(subscription!!.endDate)}"
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnAddSubscription -> {
                // The user may be null here and is passed as is; finishing means going back from
                // MilkPlanActivity does not return to this screen.
                startActivity<MilkPlanActivity>("user_detail" to user)
                finish()
            }
            R.id.btnUpdate -> {
                val address = edtFullAddress.text.toString().trim()
                val deliveryBoy = edtDeliveryBoy.text.toString().trim()
                // An address that is empty after trimming is rejected before any request is built.
                if (address.isNotEmpty()) {

                    if(UserPref.userType == "Standard"){
                        // City and locality come from UserPref, not the spinners, and the address
                        // is passed in two consecutive positions.
                        val updateProfileRequest =
                                UpdateProfileRequest(
                                        UserPref.name,
                                        UserPref.mobileNumber,
                                        UserPref.cityName,
                                        UserPref.localityName,
                                        address,
                                        address,
                                        deliveryBoy
                                )
                        callUpdateProfile(UserPref.mobileNumber, updateProfileRequest)
                    }else {

                        // Position 0 is the placeholder; the <= 0 test also rejects -1, which
                        // Spinner reports when no adapter has been set yet.
                        if (spinnerSelectCity.selectedItemPosition <= 0) {
                            toast(R.string.please_select_city)
                        } else if (spinnerSelectLocality.selectedItemPosition == 0) {
                            toast(R.string.please_select_locality)
                        } else {
                            // The cast holds because the city adapter is built from the City list.
                            val city = (spinnerSelectCity.selectedItem as City).cityName
                            val locality = spinnerSelectLocality.selectedItem.toString()

                            val updateProfileRequest =
                                    UpdateProfileRequest(
                                            user!!.name,
                                            user!!.mobileNumber,
                                            city,
                                            locality,
                                            address,
                                            address,
                                            deliveryBoy
                                    )
                            callUpdateProfile(user!!.mobileNumber, updateProfileRequest)
                        }
                    }
                } else toast(R.string.please_enter_address)
            }
        }
    }

    private fun callGetUserSubscription(mobile: String) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn affects the source wherever it sits in the chain, so the network call runs
        // on the io scheduler while results are delivered on the main thread.
        compositeDisposable.add(repository.getUserSubscription(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ subscriptionResponse ->
                    MyProgressHelper.stop()
                    processGetSubscriptionResponse(subscriptionResponse)
                }, { t: Throwable ->
                    t.printStackTrace()
                    // A failure only logs and closes the progress dialog; the subscription views
                    // stay unchanged.
                    MyProgressHelper.stop()
                }
                )
        )
    }

    private fun processGetSubscriptionResponse(subscriptionResponse: GetCurrentSubscriptionResponse?) {

        if (subscriptionResponse?.code == ApiConstants.SUCCESS) {
            val subscriptionList = subscriptionResponse.subscription
            // Only the first entry is treated as current; an empty or null list gives null, and
            // setSubscriptionDetail then leaves the views as they were.
            subscription = if (subscriptionList != null) {
                subscriptionList.firstOrNull()
            } else {
                null
            }
            setSubscriptionDetail()


        } else {
            // Requires the response and its message to be non-null.
            toast(subscriptionResponse?.message!!)

        }
    }

    private fun callGetCity() {
        // No progress dialog is shown for the city load, so it runs alongside the subscription
        // request.
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.getCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ cityResponse: GetCityResponse? ->
                    processCityResponse(cityResponse)
                }, { t ->
                    t.printStackTrace()
                }))
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {

        if (cityResponse?.code == ApiConstants.SUCCESS) {
            if (cityResponse.cities != null) {
                // Cities are sorted by name before the placeholder is put in front.
                cities.addAll(cityResponse.cities!!.sortedBy { it.cityName })
            }
        } else {
            toast(cityResponse!!.message)
        }
        // The placeholder with id -1 is inserted even after a failed response, so position 0
        // always means no city for onClick and onCitySelected.
        cities?.add(0, City(-1, getString(R.string.select_city), null))
        if (cities.isNotEmpty()) {
            spinnerSelectCity.adapter = CitySpinnerAdapter(this, cities)
        }

        // Restoring the saved selection needs the adapter set above, since setSelection positions
        // refer to it.
        if (UserPref.userType == "Standard") {
            setSelectedCityLocality(UserPref.cityName, UserPref.localityName)
        }else{
            setSelectedCityLocality(user?.cityName, user?.localityName)

        }

    }

    /**
     * Stays false until the first onItemSelected callback, which the listener below skips.
     */
    var isLocalityLoaded = false

    // The first selection comes from restoring the saved city, so it must not reset the localities
    val onCitySelected = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
        ) {
            // Position 0 is the placeholder and leaves the current localities alone; for example,
            // after the skipped first callback, picking position 3 loads cities[3]'s localities.
            if (isLocalityLoaded && position > 0) {
                setCityLocalities(cities[position].localityName?.toMutableList())

            }
            // Set after the check, so only callbacks after the first rebuild the list.
            isLocalityLoaded = true
        }
    }

    /**
     * Loads the localities directly because the listener ignores the first selection; the locality
     * search then runs on the rebuilt list, for example city at index 2 gives setSelection(2) and
     * a matching locality at index 1 gives setSelection(1).
     */
    private fun setSelectedCityLocality(city: String?, locality: String?) {

        if (city != null) {
            for ((i, value) in cities.withIndex()) {
                if (city == value.cityName) {
                    spinnerSelectCity.setSelection(i)
                    setCityLocalities(value.localityName?.toMutableList())
                    break
                }
            }
        }

        // If the city was not found, the locality is searched in whatever localities already
        // holds, which is empty on first load, so nothing is selected.
        if (locality != null) {
            for ((i, value) in localities.withIndex()) {
                if (locality == value) {
                    spinnerSelectLocality.setSelection(i)
                    break
                }
            }
        }
    }


    /**
     * Rebuilds the shared list in place with the placeholder first, so spinner position n is the
     * city's locality n-1; null or empty input leaves only the placeholder.
     */
    private fun setCityLocalities(localities: MutableList<String>?) {
        this.localities.clear()
        this.localities.add(getString(R.string.select_locality))
        if (localities != null) {
            if (localities.isNotEmpty()) this.localities.addAll(localities)
        }
        // A fresh adapter resets the locality spinner to the placeholder.
        spinnerSelectLocality.adapter = LocalitySpinnerAdapter(this, this.localities)
    }

    private fun callUpdateProfile(mobile: String, updateProfileRequest: UpdateProfileRequest) {
        // The progress dialog is stopped in both the success and error callbacks.
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.updateUserProfile(mobile, updateProfileRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ userResponse: SignUpResponse? ->
                    MyProgressHelper.stop()
                    processUpdateProfileResponse(userResponse)
                }, { t: Throwable ->
                    t.printStackTrace()
                    MyProgressHelper.stop()
                    // On a network error the screen stays open, so the user can retry with the
                    // same input.
                    toast(R.string.something_went_wrong)
                }
                )
        )
    }

    /**
     * Handles the profile update: on code 200 it caches the returned address in UserPref and
     * closes the screen.
     */
    private fun processUpdateProfileResponse(userResponse: SignUpResponse?) {

        if (userResponse?.code == ApiConstants.SUCCESS) {
            // Only the address is cached locally; other UserPref fields keep their old values.
            UserPref.address = userResponse.user.address
            toast(R.string.profile_updated_successfully)
            finish()
        } else {
            // Requires the response and its message to be non-null.
            toast(userResponse?.message!!)

        }
    }


    // option menu listeners

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // The toolbar's up arrow is handled like the back button.
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // The superclass result is returned for every item, including home.
        return super.onOptionsItemSelected(item)
    }


    override fun onDestroy() {
        // clear disposes pending requests so their callbacks never run on a destroyed activity,
        // while the container itself stays usable.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
