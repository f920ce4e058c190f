/*
 * Shows one day's milk delivery from a subscription and lets the user change that day's quantity
 * or cancel a vacation pause. onCreate reads the launch extras into the date, id and quantity
 * fields, fills the views, and uses the delivery status to decide which controls appear. onClick
 * and the confirm dialog later build requests from those fields. Both network calls run on the io
 * scheduler, show a progress indicator until they finish, and report back on the main thread. On
 * an accepted response the screen sets RESULT_OK and finishes; pending calls are held in
 * compositeDisposable and cleared in onDestroy.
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
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.CancelVacationsRequest
import com.garlano.model.MyResponse
import com.garlano.model.Subscription
import com.garlano.model.SubscriptionItem
import com.garlano.model.UpdateMilkQuantityRequest
import com.garlano.model.ViewSubscription

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_update_milk_subscription.*

import org.jetbrains.anko.toast

class UpdateMilkSubscriptionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Formatted day sent in both the quantity and the vacation requests; both builders unwrap it
     * with !!, so onCreate must have set it from one of the two extras.
     */
    var subscriptionDate: String? = null
    var subscriptionId: Int = 0
    /**
     * Quantity loaded at launch; onClick compares the typed value against it so that an unchanged
     * quantity sends no request.
     */
    var quantityToDeliver: Float = 0F
    /**
     * Holds both request subscriptions so onDestroy can drop any still running.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_milk_subscription)

        var subscriptionMilkName = ""
        var subscriptionMilkEndDate = ""
        var subscriptionMilkStatus = ""
        var subscriptionQuantityUnit = ""

        // Two launch forms are accepted, and selected_subscription wins if both extras are
        // present. Each form formats the date with a different helper. Only this branch supplies
        // an end date, so the ViewSubscription form leaves it empty and hides the end date view.
        if (intent.hasExtra("selected_subscription")) {
            val selectedSubscription = intent.getParcelableExtra<SubscriptionItem>("selected_subscription")
            val subscription = intent.getParcelableExtra<Subscription>("subscription")

            subscriptionDate = SimpleDateFormatter.getDateddMMyyyy(selectedSubscription!!.date)
            subscriptionId = subscription.subscriptionId
            subscriptionMilkName = subscription.milkName
            subscriptionMilkEndDate = SimpleDateFormatter.getDateddMMyyyy(subscription!!.endDate)
            subscriptionMilkStatus = selectedSubscription.status
            quantityToDeliver = selectedSubscription.quantityToDeliver
            subscriptionQuantityUnit = selectedSubscription.unit

        } else if (intent.hasExtra("view_subscription")) {
            val selectedViewSubscription = intent.getParcelableExtra<ViewSubscription>("view_subscription")

            subscriptionDate = SimpleDateFormatter.getSubscriptionDateFormat(selectedViewSubscription.date)
            // ViewSubscription carries id and quantity in other types, converted here so both
            // forms fill the same fields.
            subscriptionId = selectedViewSubscription.subscriptionId.toInt()
            subscriptionMilkName = selectedViewSubscription.milkName
            subscriptionMilkStatus = selectedViewSubscription.status
            quantityToDeliver = selectedViewSubscription.quantityToDeliver.toFloat()
            subscriptionQuantityUnit = selectedViewSubscription.unit
        }

        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.subscription) + "(" + subscriptionDate + ")"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        btnUpdate.setOnClickListener(this)
        btnCancelVacation.setOnClickListener(this)

        txtMilkName.text = subscriptionMilkName
        // The text below is still set, but the view stays hidden when no end date was supplied.
        if (subscriptionMilkEndDate.isEmpty()) {
            txtSubscriptionEndDate.visibility = View.GONE
        }
        txtSubscriptionEndDate.text = "End date: $subscriptionMilkEndDate"
        txtMilkStatus.text = "Status: $subscriptionMilkStatus"
        edtMilkQuantity.setText(quantityToDeliver.toString())
        txtQuantity.text = subscriptionQuantityUnit

        // Status strings are matched exactly. Any other value leaves the buttons and the quantity
        // field as the layout defines them. Scheduled makes the quantity editable but leaves
        // btnCancelVacation unchanged.
        when (subscriptionMilkStatus) {
            "Delivered" -> {
                btnUpdate.visibility = View.GONE
                btnCancelVacation.visibility = View.GONE
            }
            "Scheduled" -> {
                edtMilkQuantity.isClickable = true
                edtMilkQuantity.isFocusable = true
                edtMilkQuantity.isFocusableInTouchMode = true
                btnUpdate.visibility = View.VISIBLE
            }
            "Vacation" -> {
                btnUpdate.visibility = View.GONE
                btnCancelVacation.visibility = View.VISIBLE
            }
        }
    }

    private fun callUpdateSubscription(updateMilkQuantityRequest: UpdateMilkQuantityRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn puts the request on the io scheduler, and observeOn delivers results on the
        // main thread so the callbacks can touch views and show toasts.
        compositeDisposable.add(restApiRepository.updateMilkQuantity(subscriptionId.toString(), updateMilkQuantityRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            MyProgressHelper.stop()
                            processUpdateSubscriptionResponse(it)
                        },
                        {
                            // The error path also stops the progress indicator, so a failed call
                            // does not leave it showing.
                            it.printStackTrace()
                            MyProgressHelper.stop()
                            toast(R.string.something_went_wrong)
                        }
                ))
    }

    private fun callCancelVacation(cancelVacationsRequest: CancelVacationsRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(restApiRepository.cancelVacation(subscriptionId.toString(), cancelVacationsRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            MyProgressHelper.stop()
                            processUpdateVacationResponse(it)
                        },
                        {
                            it.printStackTrace()
                            MyProgressHelper.stop()
                            toast(R.string.something_went_wrong)
                        }
                ))
    }

    /**
     * Success needs both the SUCCESS code and a message equal to Success, ignoring case, so
     * SUCCESS also passes. Any other message is shown as a toast and the screen stays open for
     * another try.
     */
    private fun processUpdateSubscriptionResponse(response: MyResponse?) {
        if (response?.code == ApiConstants.SUCCESS) {
            if (response?.message!!.equals("Success", true)) {
                Toast.makeText(this, R.string.subscription_updated_successfully, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, response?.message!!, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, response?.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike the quantity update, only the response code is checked here; the message is shown
     * only on failure.
     */
    private fun processUpdateVacationResponse(response: MyResponse?) {
        if (response?.code == ApiConstants.SUCCESS) {

                Toast.makeText(this, R.string.pause_updated_successfully, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()

        } else {
            Toast.makeText(this, response?.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnUpdate -> {
                val stringUpdateQuantity = edtMilkQuantity.text.toString()
                // Text such as 1.5 parses and passes, while empty or non-numeric text shows the
                // prompt. A parsed value that is zero or less, or equal to the current quantity
                // (for example 2.0 when quantityToDeliver is 2.0), sends nothing and shows no
                // message.
                if (stringUpdateQuantity.toFloatOrNull() != null) {
                    if (stringUpdateQuantity.toFloat() > 0 && stringUpdateQuantity.toFloat() != quantityToDeliver) {
                        callUpdateSubscription(UpdateMilkQuantityRequest(subscriptionDate!!, stringUpdateQuantity.toFloat()))
                    }
                } else {
                    Toast.makeText(this, R.string.please_enter_product_quantity, Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btnCancelVacation -> {
                openCancelVacationPopup()
            }
        }
    }

    private fun openCancelVacationPopup() {
        // The cancel request is sent only when the dialog reports a confirmation; declining does
        // nothing.
        AlertDialogHelper.showOption(this, getString(R.string.are_you_sure_want_to_cancel_the_pause), object : AlertDialogHelper.ConfirmPopup {
            override fun onConfirm(isConfirm: Boolean) {
                if (isConfirm) {
                    callCancelVacation(CancelVacationsRequest(subscriptionDate!!))
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow behaves like the back button, and the item is still passed on to
        // the superclass.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Clearing disposes pending requests before the activity is torn down, so their callbacks
        // cannot update views that no longer exist.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
