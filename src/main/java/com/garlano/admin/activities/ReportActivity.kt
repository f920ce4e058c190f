/*
 * Shows a report filter screen where the user picks a date range or a city and locality, then
 * opens ShowReportActivity with the choice as extras. On creation it fetches cities on an IO
 * thread and handles the answer on the main thread, filling the city spinner with a prompt entry
 * at index 0. Picking a real city rebuilds the locality spinner from that city's localities. The
 * radio group switches which inputs are visible, and submit validates only the visible ones.
 * Pending requests are held in compositeDisposable and cleared in onDestroy.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.CitySpinnerAdapter
import com.garlano.admin.adapters.LocalitySpinnerAdapter
import com.garlano.apis.ApiConstants
import com.garlano.fragments.DatePickerFragment
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.City
import com.garlano.model.GetCityResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_report.*

import org.jetbrains.anko.startActivity

class ReportActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the city request so onDestroy can dispose it before the callbacks touch views that no
     * longer exist.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Backing list for the city spinner, which shows its positions directly, so cities[position]
     * in onCitySelected is the selected city.
     */
    var cities: MutableList<City> = mutableListOf()
    /**
     * Reused backing list for the locality spinner; index 0 is always the locality prompt.
     */
    var localities: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.txtTitle)
        toolbarTitle.text = getString(R.string.subscribed_product)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Both dates start as tomorrow, so submitting at once passes the from <= to check.
        txtFromDateValue.text = SimpleDateFormatter.getTomorrowDate()
        txtToDateValue.text = SimpleDateFormatter.getTomorrowDate()
        rlFromDate.setOnClickListener(this)
        rlToDate.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        // The listener is attached before the date radio is checked below, so a change there runs
        // through it and hides the city spinners.
        rgReport.setOnCheckedChangeListener(reportChangeListener)
        spinnerSelectCity.onItemSelectedListener = onCitySelected
        radioDateRangeWise.isChecked = true
        callGetCity()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.rlFromDate ->
                openDatePicker(txtFromDateValue)
            R.id.rlToDate ->
                openDatePicker(txtToDateValue)
            R.id.btnSubmit ->
                validateAndShowReports()
        }
    }

    private fun callGetCity() {
        MyProgressHelper.start(this)
        var repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.getCity()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    this.processCityResponse(it)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                }))
    }

    private fun processCityResponse(cityResponse: GetCityResponse?) {
        if (cityResponse == null || cityResponse.code != ApiConstants.SUCCESS) {
            Toast.makeText(this, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        } else {
            if (cityResponse.cities != null) {
                // Cities are appended rather than replacing the list, and they are ordered by
                // cityName before the prompt is inserted.
                cities.addAll(cityResponse.cities!!.sortedBy { it.cityName })
            }
        }
        // The prompt is inserted after sorting, so it always stays at position 0 and there is
        // always at least one entry, even when the server answered with an error. Index 0 is treated
        // as "no city" in validateAndShowReports and onCitySelected.
        cities?.add(0, City(-1, getString(R.string.select_city), null))
        if (cities != null && cities.isNotEmpty()) {
            val adapter = CitySpinnerAdapter(this, cities)
            spinnerSelectCity.adapter = adapter
        }
        // Starts the locality spinner with only its prompt until a city is picked.
        setCityLocalities(null)
    }


    /**
     * Clears the list and puts the prompt back first, so a null or empty list leaves only the
     * prompt. A new adapter is set each time, which resets the locality selection to the prompt.
     */
    private fun setCityLocalities(localities: List<String>?) {
        this.localities.clear()
        this.localities.add(getString(R.string.select_locality))
        if (!localities.isNullOrEmpty()) {
            this.localities.addAll(localities!!)
        }
        val adapter = LocalitySpinnerAdapter(this, this.localities)
        spinnerSelectLocality.adapter = adapter
    }

    private val reportChangeListener = object : RadioGroup.OnCheckedChangeListener {
        // Only one input set is shown at a time, and validateAndShowReports reads only the inputs
        // for the checked radio.
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            when (checkedId) {
                R.id.radioDateRangeWise -> {
                    rlFromDate.visibility = View.VISIBLE
                    rlToDate.visibility = View.VISIBLE
                    spinnerSelectCity.visibility = View.GONE
                    spinnerSelectLocality.visibility = View.GONE
                }
                R.id.radioCityLocalityWise -> {
                    rlFromDate.visibility = View.GONE
                    rlToDate.visibility = View.GONE
                    spinnerSelectCity.visibility = View.VISIBLE
                    spinnerSelectLocality.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun validateAndShowReports() {
        when(rgReport.checkedRadioButtonId) {
            R.id.radioDateRangeWise -> {
                val fromDateMillis = SimpleDateFormatter.getDateMillis(txtFromDateValue.text.toString())
                val toDateMillis = SimpleDateFormatter.getDateMillis(txtToDateValue.text.toString())
                // Equal dates pass. For example, from and to both set to tomorrow give equal
                // millis, and the report opens.
                if (fromDateMillis > toDateMillis) {
                    Toast.makeText(this, R.string.from_date_should_be_less_than_to_date, Toast.LENGTH_SHORT).show()
                } else {
                    startActivity<ShowReportActivity>(
                            "from_date" to txtFromDateValue.text.toString(), "to_date" to txtToDateValue.text.toString())
                }
            }

            R.id.radioCityLocalityWise -> {
                // Position 0 is the prompt, and a position below 0 means nothing is selected; both
                // stop submission.
                if (spinnerSelectCity.selectedItemPosition <= 0) {
                    Toast.makeText(this, R.string.please_select_city, Toast.LENGTH_SHORT).show()
                } else {
                    val selectedCity = (spinnerSelectCity.selectedItem as City).cityName
                    var selectedLocality = ""
                    // When the locality prompt is selected, an empty string is sent as the
                    // locality.
                    if (spinnerSelectLocality.selectedItemPosition != 0) {
                        selectedLocality = spinnerSelectLocality.selectedItem.toString()
                    }
                    startActivity<ShowReportActivity>(
                            "city" to selectedCity, "locality" to selectedLocality)
                }
            }

        }
    }

    private val onCitySelected = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Choosing the prompt again leaves the previous city's localities in place. A city
            // with null localityName shows only the locality prompt.
            if (position > 0) {
                val cityLocalities = cities[position].localityName?.toMutableList()
                setCityLocalities(cityLocalities)
            }
        }
    }

    /**
     * The callback writes the chosen date string into the TextView that was passed in, so one
     * method serves both the from and to fields.
     */
    private fun openDatePicker(textView: TextView) {
        val datePickerFragment = DatePickerFragment(object : DatePickerFragment.OnDateSelected {
            override fun onDateSelected(strDate: String) {
                textView.text = strDate
            }
        })
        // Date limits are set to ALL_DATE on the picker before it is shown.
        datePickerFragment.dateValidation = DatePickerFragment.DateValidation.ALL_DATE
        datePickerFragment.show(supportFragmentManager, "datePicker")
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up button acts as back, and the item is still passed on to the superclass
                // afterwards.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
