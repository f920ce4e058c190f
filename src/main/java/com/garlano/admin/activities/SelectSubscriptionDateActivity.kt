/*
 * Lets an admin pick a date range plus optional city, locality, product and customer mobile
 * filters, then opens ViewSubscriptionActivity with those choices as string extras. onCreate sets
 * both dates to tomorrow and starts two independent RxJava requests, for cities and for milk
 * plans, which run on the io scheduler and fill their spinners on the main thread. Every spinner
 * list keeps a placeholder at index 0, so position 0 means "no filter", and picking a city
 * rebuilds the locality list. Both subscriptions share one CompositeDisposable that onDestroy
 * clears.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.admin.adapters.LocalitySpinnerAdapter
import com.garlano.admin.adapters.ProductSpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.fragments.DatePickerFragment
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.City
import com.garlano.model.GetCityResponse
import com.garlano.model.GetMilkReponse
import com.garlano.model.MilkItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_select_subscription_date.*
import kotlinx.android.synthetic.main.activity_select_subscription_date.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SelectSubscriptionDateActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds both network subscriptions so that clearing it in onDestroy disposes any request still
     * in flight.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Backing lists handed directly to the spinner adapters; once filled, each has its placeholder
     * at index 0.
     */
    var cities: MutableList<City> = mutableListOf()
    var localities: MutableList<String> = mutableListOf()
    var milkItems: MutableList<MilkItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_subscription_date)
        setSupportActionBar(findViewById(R.id.toolbar))
        toolbar.txtTitle.text = getString(R.string.view_subscription)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        txtFromDateValue.text = SimpleDateFormatter.getTomorrowDate()
        txtToDateValue.text = SimpleDateFormatter.getTomorrowDate()

        rlFromDate.setOnClickListener(this)
        rlToDate.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)

        // The listener is attached before any adapter exists; when processCityResponse later sets
        // the adapter, the first selection is position 0 and is ignored below.
        spinnerSelectCity.onItemSelectedListener = onCitySelected

        callGetCity()
        callGetMilkPlans()
    }

    private val onCitySelected = object : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Position 0 is the placeholder City with null localities, so it is skipped. For
            // example, position 2 maps to cities[2], the second real city in sorted order; if its
            // localityName is null, the locality spinner gets only its placeholder.
            if (position > 0) {
                setCityLocalities(cities[position].localityName?.toMutableList())
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlFromDate -> openDatePicker(txtFromDateValue)
            R.id.rlToDate -> openDatePicker(txtToDateValue)
            R.id.btnSubmit -> {

                // Both dates are parsed back from the displayed text, so the default pair
                // (tomorrow, tomorrow) is equal and passes the check.
                val fromDate = SimpleDateFormatter.getDateMillis(txtFromDateValue.text.toString())
                val toDate = SimpleDateFormatter.getDateMillis(txtToDateValue.text.toString())
                if(fromDate <= toDate){
                    var city = ""
                    var locality = ""

                    // Locality is read only when a real city is selected; otherwise city and
                    // locality both stay empty strings.
                    if(spinnerSelectCity.selectedItemPosition>0){
                        city = (spinnerSelectCity.selectedItem as City).cityName ?:""
                        if(spinnerSelectLocality.selectedItemPosition!=0){
                            locality = spinnerSelectLocality.selectedItem.toString()
                        }
                    }

                    var productName = ""
                    if(spinnerSelectProduct.selectedItemPosition>0){
                        productName =
                            (spinnerSelectProduct.selectedItem as MilkItem).milkName ?: ""
                    }

                    // Each extra below is an empty string when its spinner is left on the
                    // placeholder or the mobile field is blank.
                    val customerMobile = edtMobile.text.toString().trim()
                    startActivity<ViewSubscriptionActivity>(
                        "from_date" to txtFromDateValue.text.toString(),
                        "to_date" to txtToDateValue.text.toString(),
                        "city" to city,
                        "locality" to locality,
                        "product_name" to productName,
                        "customer_mobile" to customerMobile

                    )
                    // Closing this screen means pressing back on the results screen does not
                    // return here.
                    finish()

                } else {
                    toast(R.string.from_date_should_be_less_than_to_date)
                }


            }
        }
    }

    /**
     * Unlike the city request, this shows no progress indicator, and errors are only printed.
     */
    private fun callGetMilkPlans() {
        val apiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(
            apiRepository.getMilkPlans().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        processMilkResponse(response)
                    },
                    { throwable ->
                        throwable.printStackTrace()
                    }
                )
        )
    }

    /**
     * Rebuilds the list on every successful response: a placeholder item with zeroed fields first,
     * then the server's items in their given order.
     */
    private fun processMilkResponse(response: GetMilkReponse?) {
        if (response != null && response.code == ApiConstants.SUCCESS) {
            milkItems.clear()
            milkItems.add(MilkItem(getString(R.string.select_product), 0, 0, 0, "", 0))
            response.milk?.let {
                milkItems.addAll(it)
            }
            val productSpinnerAdapter = ProductSpinnerAdapter(this, milkItems)
            spinnerSelectProduct.adapter = productSpinnerAdapter
        } else {
            toast(response!!.message)
        }
    }

    /**
     * The progress indicator is stopped on both the success path and the error path, so it cannot
     * stay visible after the request ends.
     */
    private fun callGetCity() {
        MyProgressHelper.start(this)
        val apiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(
            apiRepository.getCity().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        MyProgressHelper.stop()
                        processCityResponse(response)
                    },
                    { throwable ->
                        throwable.printStackTrace()
                        MyProgressHelper.stop()
                    }
                )
        )
    }

    /**
     * Server cities are sorted ascending by cityName; Kotlin's sortedBy places null names before
     * non-null ones.
     */
    private fun processCityResponse(response: GetCityResponse?) {
        if (response != null && response.code == ApiConstants.SUCCESS) {
            response.cities?.let {
                cities.addAll(it.sortedBy { it.cityName })
            }
        } else {
            toast(response!!.message)
        }
        // The placeholder is inserted after sorting, so it stays first. The spinner checks
        // (position > 0, selectedItemPosition > 0) rely on it being at index 0.
        cities.add(0, City(-1, getString(R.string.select_city), null))
        if (cities.isNotEmpty()) {
            val cityAdapter = CitySpinnerAdapter(this, cities)
            spinnerSelectCity.adapter = cityAdapter
        }
        // Pass a copy, since setCityLocalities clears the backing list first
        setCityLocalities(localities.toMutableList())
    }

    /**
     * The parameter shadows the field. The field is cleared, given its placeholder, then filled. A
     * new adapter is set on every call, which resets the locality selection to index 0.
     */
    private fun setCityLocalities(localities: MutableList<String>?) {
        this.localities.clear()
        this.localities.add(getString(R.string.select_locality))
        if (!localities.isNullOrEmpty())
            this.localities.addAll(localities)
        val adapter = LocalitySpinnerAdapter(this, this.localities)
        spinnerSelectLocality.adapter = adapter
    }

    /**
     * The picked date string is written straight into the given TextView. Its format must be one
     * that SimpleDateFormatter.getDateMillis can parse in onClick.
     */
    private fun openDatePicker(textView: TextView) {
        val datePicker = DatePickerFragment(object : DatePickerFragment.OnDateSelected {
            override fun onDateSelected(strDate: String) {
                textView.text = strDate
            }
        })
        datePicker.dateValidation = DatePickerFragment.DateValidation.ALL_DATE
        datePicker.show(supportFragmentManager, "datePicker")
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing before super.onDestroy stops pending responses from touching this activity's views
     * once it is destroyed.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

}
