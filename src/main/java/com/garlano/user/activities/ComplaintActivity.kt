/*
 * Collects a title and a feedback message and posts them to the server along with the stored
 * mobile number. onClick checks both fields and passes a ComplaintsRequest to callPostComplaint.
 * That method runs the request on an io thread and hands the result to processComplaintResponse on
 * the main thread. On success a confirm dialog ends the screen with RESULT_OK; any other code
 * shows the server message. compositeDisposable tracks the request until onDestroy clears it.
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
import com.garlano.helper.MyProgressHelper
import com.garlano.model.ComplaintsRequest
import com.garlano.model.MyResponse
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_complaint.*

import org.jetbrains.anko.toast

class ComplaintActivity : AppCompatActivity(), View.OnClickListener {

    val compositeDisposable  = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        setSupportActionBar(toolbar)

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.feedback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {

            R.id.btnSubmit->{

                // Both fields are trimmed, so input made only of spaces counts as empty, and the
                // sent text has no outer whitespace.
                val strTitle = edtTitle.text.toString().trim()
                val strComplaint = edtComplaint.text.toString().trim()

                // The title is checked first, so when both fields are empty only the title toast
                // shows.
                if(strTitle.isEmpty()){
                    val toast = Toast.makeText(this, R.string.please_enter_title, Toast.LENGTH_SHORT)
                    toast.show()
                }

                else if(strComplaint.isEmpty()){
                    val toast = Toast.makeText(this, R.string.please_enter_feedback_message, Toast.LENGTH_SHORT)
                    toast.show()
                }
                else {
                    // UserPref.mobileNumber is read at submit time and sent as the first request
                    // field.
                    callPostComplaint(ComplaintsRequest(UserPref.mobileNumber, strTitle, strComplaint))
                }

            }
        }
    }

    private fun callPostComplaint(complaintsRequest: ComplaintsRequest){
        MyProgressHelper.start(this)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()

        // Progress is stopped in both callbacks before anything else. subscribeOn moves the call
        // to an io thread, and observeOn returns the results to the main thread.
        compositeDisposable.add(restApiRepository.postComplaint(complaintsRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processComplaintResponse(it)
            }, {
                it.printStackTrace()
                MyProgressHelper.stop()
                toast(R.string.something_went_wrong)
            })
        )
    }

    private fun processComplaintResponse(response: MyResponse?){
        when(response?.code){
            ApiConstants.SUCCESS->{
                AlertDialogHelper.showConfirm(this, getString(R.string.your_feedback_submitted_successfully), object : AlertDialogHelper.ConfirmPopup{
                    // isConfirm is not checked, so closing the dialog always returns RESULT_OK and
                    // finishes the activity.
                    override fun onConfirm(isConfirm: Boolean) {
                        this@ComplaintActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            }
            else->{
                val toast = Toast.makeText(this, response?.message!!, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }


    /**
     * The up arrow runs onBackPressed, and the result of super is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing disposes any pending request, so its callbacks do not run after the activity is
     * gone.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
