/*
 * Lets the user pick a start and end date to pause a subscription, then sends every date in that
 * span to the server. Each of the two date rows opens a picker that writes the chosen text into
 * its own label. Submit checks the labels, builds a comma-separated date string and passes it to
 * callVacationsDates. The result comes back on the main thread to processVacationResponse, and
 * compositeDisposable holds the request until onDestroy clears it.
 */
package com.garlano.user.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.draderex.kotlinsamples.AlertDialogHelper
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.fragments.DatePickerFragment
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.MyResponse
import com.garlano.model.UpdateVacationsRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_vacations.*

import org.jetbrains.anko.toast

class AddVacationsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Sent with the update request. It stays 0 when the intent has no subscription_id extra.
     */
    var subscriptionId: Int = 0

    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_vacations)
        setSupportActionBar(toolbar)

        subscriptionId = intent.getIntExtra("subscription_id", 0)

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.pause)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        //set tomorrow date by default
        txtStartDateValue.text = SimpleDateFormatter.getTomorrowDate()

        rlStartDate.setOnClickListener(this)
        rlEndDate.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){

            R.id.rlStartDate->{
                openDatePicker(txtStartDateValue)
            }

            R.id.rlEndDate->{
                openDatePicker(txtEndDateValue)
            }

            R.id.btnSubmit->{

                // If the end label still shows the end_date placeholder, no end date was picked.
                // The start label needs no such check because onCreate fills it.
                if(txtEndDateValue.text.toString() == getString(R.string.end_date)){
                    val toast = Toast.makeText(this, R.string.please_select_end_date, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

                val startDateLong = SimpleDateFormatter.getDateMillis(txtStartDateValue.text.toString())
                val endDateLong = SimpleDateFormatter.getDateMillis(txtEndDateValue.text.toString())

                // Equal millis pass this check, so a start and end on the same day sends a single
                // date.
                if(endDateLong >= startDateLong){
                    //generate start to end date list
                    val vacationDates = SimpleDateFormatter.getBetweenDates(txtStartDateValue.text.toString(), txtEndDateValue.text.toString())
                        .toString()
                        .replace("[" ,"")
                        .replace("]", "")
                        .replace(" ", "")//remove brackets and spaces

                    // A list that prints as [d1, d2, d3] is sent as d1,d2,d3.
                    callVacationsDates(UpdateVacationsRequest(vacationDates))
                }
                else{
                    val toast = Toast.makeText(this, R.string.end_date_should_be_greater_that_start_date, Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }

            }

        }
    }

    /**
     * Both date rows use this. The callback captures the label that opened the picker, so the
     * chosen date goes only into that label.
     */
    private fun openDatePicker(textView : TextView){
        val datePickerFragment = DatePickerFragment(object : DatePickerFragment.OnDateSelected{
            override fun onDateSelected(strDate: String) {
                textView.text = strDate
            }
        })
        datePickerFragment.dateValidation = DatePickerFragment.DateValidation.FUTURE_DATE
        datePickerFragment.show(supportFragmentManager, "datePicker")
    }

    /**
     * Both callbacks stop the progress indicator first, so it never stays on screen once the call
     * ends.
     */
    private fun callVacationsDates(vacationsRequest: UpdateVacationsRequest){
        MyProgressHelper.start(this)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()

        // subscribeOn runs the request on an io thread wherever it sits in the chain. observeOn
        // delivers the results on the main thread, where views and toasts may be touched.
        compositeDisposable.add(restApiRepository.updateVacations(subscriptionId.toString(), vacationsRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processVacationResponse(it)
            }, {
                it.printStackTrace()
                MyProgressHelper.stop()
                toast(R.string.something_went_wrong)
            })
        )
    }

    /**
     * Only ApiConstants.SUCCESS closes the screen. Any other code shows the server message and
     * keeps the chosen dates for another try.
     */
    private fun processVacationResponse(response: MyResponse?){
        when(response?.code){
            ApiConstants.SUCCESS->{
                AlertDialogHelper.showConfirm(this, getString(R.string.pause_updated_successfully), object : AlertDialogHelper.ConfirmPopup{
                    override fun onConfirm(isConfirm: Boolean) {
                        // isConfirm is ignored, so dismissing the dialog always reports RESULT_OK
                        // and finishes the activity.
                        this@AddVacationsActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
            else->{
                val toast = Toast.makeText(this@AddVacationsActivity, response?.message!!, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * The up arrow acts as back, and the result of super is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
