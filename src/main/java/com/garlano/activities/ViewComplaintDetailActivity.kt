/*
 * Shows one complaint, passed in the intent under "complaint", and lets non-Standard users type
 * and submit a reply when none exists yet. On submit the stored complaint and the trimmed reply
 * are built into an UpdateComplaintsRequest. That request goes through RestApiRepository on an IO
 * thread while a progress indicator shows, and the MyResponse is handled on the main thread. A
 * success code sets RESULT_OK and closes the screen; any other outcome shows a toast and keeps the
 * user here. Subscriptions are held in a CompositeDisposable that is cleared in onDestroy.
 */
package com.garlano.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepository
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.ComplainItem
import com.garlano.model.MyResponse
import com.garlano.model.UpdateComplaintsRequest
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_view_complaint_detail.*

import org.jetbrains.anko.toast

class ViewComplaintDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned from the intent in onCreate and read again when a reply is submitted, so the extra
     * must be present before either use.
     */
    private lateinit var complaint: ComplainItem
    /**
     * Collects network subscriptions so onDestroy can drop them, and no result callback then
     * reaches this activity after it is gone.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_complaint_detail)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.feedback)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        complaint = intent.getParcelableExtra("complaint")
        txtCustomerName.text = complaint.name
        txtMobileNumber.text = complaint.mobileNumber
        txtComplaintDate.text = SimpleDateFormatter.getDateddMMyyyy(complaint.date)
        txtComplaintTitle.text = StringBuilder().append("Title: ").append(complaint.title).toString()
        txtComplaintMessage.text = StringBuilder().append("Message: ")
            .append(complaint.complainMessage).toString()
        // Standard users only ever see the reply read-only, as an empty "Admin Reply: " line while
        // none exists; other users get the input only when the reply is null or empty.
        if (UserPref.userType == "Standard") {
            txtAdminReply.visibility = View.VISIBLE
            txtAdminReply.text =
                StringBuilder().append("Admin Reply: ").append(complaint.reply ?: "").toString()
        } else {
            if (complaint.reply.isNullOrEmpty()) {
                edtReply.visibility = View.VISIBLE
                btnSubmit.visibility = View.VISIBLE
                btnSubmit.setOnClickListener(this)
                // Returns early because the submit listener is already attached and nothing else
                // needs to be shown.
                return
            } else {
                txtAdminReply.visibility = View.VISIBLE
                txtAdminReply.text =
                    StringBuilder().append("Admin Reply: ").append(complaint.reply ?: "").toString()
            }
        }
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                val strReply = edtReply.text.toString().trim()
                // Input made only of whitespace trims to an empty string and is refused here, so
                // no request is sent.
                if (strReply.isNullOrEmpty()) {
                    Toast.makeText(this, R.string.please_enter_reply, Toast.LENGTH_SHORT).show()
                } else {
                    val request = UpdateComplaintsRequest(
                        complaint.date,
                        complaint.complainMessage,
                        complaint.mobileNumber,
                        complaint.id,
                        complaint.title,
                        strReply
                    )
                    callUpdateComplaint(request)
                }
            }
        }
    }

    private fun callUpdateComplaint(request: UpdateComplaintsRequest) {
        MyProgressHelper.start(this)
        val restApiRepository: RestApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn puts the call on the IO scheduler and observeOn delivers both callbacks on
        // the main thread, where the progress helper is stopped before the toast or result
        // handling.
        val disposable = restApiRepository.updateComplaintReply(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                MyProgressHelper.stop()
                processReplyResponse(response)
            }, { error ->
                error.printStackTrace()
                MyProgressHelper.stop()
                toast(R.string.something_went_wrong)
            })
        compositeDisposable.add(disposable)
    }

    private fun processReplyResponse(response: MyResponse?) {
        // A null response fails this check and shows the generic error, and so does a failure code
        // that comes without a message.
        if (response?.code == ApiConstants.SUCCESS) {
            Toast.makeText(this, R.string.reply_submitted_successfully, Toast.LENGTH_SHORT).show()
            // RESULT_OK lets the activity that started this one know the reply was stored before
            // this screen closes.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            Toast.makeText(
                this,
                response?.message ?: getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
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
