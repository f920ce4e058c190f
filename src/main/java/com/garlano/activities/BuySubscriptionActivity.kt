/*
 * Lets a user order a milk subscription. It shows the chosen milk item and recomputes the order
 * amount whenever quantity, number of days or discount changes; on "Buy now" it validates the form
 * and places the order. calculateAmount stores numLitres, numDays, discount and paidAmount in
 * fields, and validateAndBuySubscription reads only those fields, so the totals sent are the ones
 * last computed from the inputs. Cash orders by a non-Standard user go straight to the
 * subscription call. Other orders first fetch a Paytm checksum, run the Paytm transaction, copy
 * its identifiers into the request and only then record the subscription. All network calls share
 * one CompositeDisposable that is cleared when the activity is destroyed.
 */
package com.garlano.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.draderex.kotlinsamples.AlertDialogHelper
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.apis.ApiConstants
import com.garlano.fragments.DatePickerFragment
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.PaytmPaymentHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.BuySubscriptionRequest
import com.garlano.model.BuySubscriptionResponse
import com.garlano.model.ChecksumResponse
import com.garlano.model.MilkItem
import com.garlano.model.PtmChecksumRequest
import com.garlano.model.PtmTransaction
import com.garlano.model.User
import com.garlano.model.UserPref
import com.garlano.user.activities.UserHomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import kotlinx.android.synthetic.main.activity_buy_subscription.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

/**
 * The activity is also the click listener for the buy button and the start-date row, and onClick
 * tells them apart by view id.
 */
class BuySubscriptionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Collects the checksum and subscription calls so onDestroy can dispose them, and no late
     * result runs against a destroyed activity.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Day names chosen in the day dialog, where an empty list means daily delivery; the dialog
     * replaces the whole list and choosing Daily clears it.
     */
    private var selectedDays: MutableList<String> = mutableListOf()
    private var milkItem: MilkItem? = null
    /**
     * Set only when the intent carries "user_detail"; the non-Standard order branches dereference
     * it with !!.
     */
    var userDetail: User? = null

    /**
     * Written only by calculateAmount: whole-unit amounts after truncation, plus the parsed litres
     * and days that validation later checks.
     */
    private var paidAmount: Int = 0
    private var discount: Int = 0
    private var numLitres: Float = 0.toFloat()
    private var numDays: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_subscription)

        setSupportActionBar(toolbar)
        val txtTitle = toolbar.findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = getString(R.string.buy_subscription)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        btnBuyNow.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlStartDate).setOnClickListener(this)

        milkItem = intent.getParcelableExtra("milk_data")
        if (intent.hasExtra("user_detail")) {
            userDetail = intent.getParcelableExtra("user_detail")
        }

        findViewById<TextView>(R.id.txtMilkName).text = milkItem?.milkName
        findViewById<TextView>(R.id.txtMilkPrice).text = getString(R.string.product_price, milkItem?.rate, milkItem?.unit)
        findViewById<EditText>(R.id.edtMilkQuantity).hint = getString(R.string.quantity_in_unit, milkItem?.unit)

        // The start date defaults to tomorrow, and the picker later only offers future dates.
        findViewById<TextView>(R.id.txtStartDateValue).text = SimpleDateFormatter.getTomorrowDate()

        // Only non-Standard users see the discount and payment-mode controls; a Standard user
        // cannot type into the hidden discount field, so the no-discount path is taken.
        if (UserPref.userType != "Standard") {
            findViewById<EditText>(R.id.edtDiscount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtPayment).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.rgPayment).visibility = View.VISIBLE
        }

        findViewById<RadioGroup>(R.id.rgDays).setOnCheckedChangeListener(daysCheckedChangeListener)

        // The same watcher is attached to days, quantity and discount, so an edit to any of them
        // recomputes the total.
        findViewById<EditText>(R.id.edtNumDays).addTextChangedListener(milkQuantityWatcher)

        // Leaving the quantity field recalculates only when a number of days has already been
        // entered.
        findViewById<EditText>(R.id.edtMilkQuantity).onFocusChangeListener = milkQuantityFocus
        findViewById<EditText>(R.id.edtMilkQuantity).addTextChangedListener(milkQuantityWatcher)

        findViewById<EditText>(R.id.edtDiscount).addTextChangedListener(milkQuantityWatcher)

    }

    private val milkQuantityWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Runs on every keystroke, including the one that empties the quantity field, which then
        // shows the "enter quantity" toast.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            calculateAmount()
        }
    }

    private val milkQuantityFocus = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            val strDays = findViewById<EditText>(R.id.edtNumDays).text.toString()
            if (strDays.trim().isNotEmpty()) {
                calculateAmount()
            }
        }
    }

    /**
     * Computes litres × days × rate, truncates it to an Int and subtracts the discount. Example:
     * 1.5 litres for 30 days at rate 40 gives 1800.0, so orderAmount is 1800; a discount of 200
     * leaves paidAmount 1600, and a discount of 2000 leaves 0. With 0.75 litres for 7 days at rate
     * 45, 236.25 truncates to 236.
     */
    private fun calculateAmount() {
        val strLitres = findViewById<EditText>(R.id.edtMilkQuantity).text.toString()

        // An empty quantity resets only numLitres to 0, which is enough for validation to reject
        // the order; numDays, discount and paidAmount keep their previous values.
        if (strLitres.trim().isEmpty()) {
            numLitres = 0f
            Toast.makeText(this, R.string.please_enter_product_quantity, Toast.LENGTH_SHORT).show()
            return
        }

        // Text that is not a valid float, such as a lone ".", counts as 0 litres.
        numLitres = findViewById<EditText>(R.id.edtMilkQuantity).text.toString().trim().toFloatOrNull() ?: 0f

        val strDays = findViewById<EditText>(R.id.edtNumDays).text.toString()
        if (strDays.trim().isNotEmpty()) {
            // An empty days field gives 0 days, so the amount becomes 0 and validation refuses the
            // order.
            numDays = findViewById<EditText>(R.id.edtNumDays).text.toString().trim().toInt()
        } else {
            numDays = 0
        }

        // The product is computed as a Float, and toInt then drops the fraction toward zero.
        val amount = numLitres * numDays * (milkItem?.rate!!)
        val orderAmount = amount.toInt()

        val strDiscount = findViewById<EditText>(R.id.edtDiscount).text.toString()
        if (strDiscount.trim().isNotEmpty()) {

            discount = findViewById<EditText>(R.id.edtDiscount).text.toString().trim().toInt()

            // A discount that reaches the order amount leaves nothing to pay.
            paidAmount = if (orderAmount > discount) orderAmount - discount else 0

            findViewById<TextView>(R.id.txtOrderAmount).text = getString(R.string.you_total_order_amount_after_discount, orderAmount, discount, paidAmount)

        } else {
            // Without a discount the whole order amount is payable, and the shorter summary text
            // is shown.
            discount = 0
            paidAmount = orderAmount

            findViewById<TextView>(R.id.txtOrderAmount).text = getString(R.string.you_total_order_amount, paidAmount)
        }


    }

    /**
     * Checking "Select days" opens the day dialog each time, while checking Daily throws away any
     * earlier day selection.
     */
    private val daysCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            R.id.radioSelectDays -> {
                openToSelectDays()
            }
            R.id.radioDaily -> {
                selectedDays.clear()
            }
        }
    }

    /**
     * Shows the picked days in their list form, such as "[Mon, Wed]". An empty pick switches back
     * to Daily, which through daysCheckedChangeListener clears the list again.
     */
    private fun openToSelectDays() {
        AlertDialogHelper.showDaySelectDialog(this, object : AlertDialogHelper.OnDaySelected {
            override fun onDaySelected(days: List<String>) {
                selectedDays = days.toMutableList()
                if (days.isNotEmpty()) {
                    txtSelectedDays.visibility = View.VISIBLE
                    txtSelectedDays.text = days.toString()
                } else {
                    txtSelectedDays.visibility = View.GONE
                    radioDaily.isChecked = true
                    Toast.makeText(this@BuySubscriptionActivity, R.string.please_select_days, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBuyNow -> {
                validateAndBuySubscription()
            }
            R.id.rlStartDate -> {
                openDatePicker()
            }
        }
    }

    /**
     * Works from the values stored by the last calculateAmount rather than re-reading the fields.
     * It builds the frequency and shift strings and then picks a cash order, or a Paytm checksum
     * request followed by payment.
     */
    private fun validateAndBuySubscription() {
        if (numLitres <= 0) {
            Toast.makeText(this, R.string.please_enter_product_quantity, Toast.LENGTH_SHORT).show()
            return
        }

        if (numDays <= 0) {
            Toast.makeText(this, R.string.please_enter_num_days, Toast.LENGTH_SHORT).show()
            return
        }

        // The radio buttons' own label texts are what gets sent as frequency and shift, so
        // changing those labels changes the request.
        var frequency = radioDaily.text.toString()
        var shift = radioMorning.text.toString()

        if (radioSelectDays.isChecked) {
            // Cancelling the day dialog leaves "Select days" checked with no day chosen.
            if (selectedDays.isEmpty()) {
                Toast.makeText(this, R.string.please_select_days, Toast.LENGTH_SHORT).show()
                return
            }
            // The start date must fall on the first day in the selection order: the day name from
            // getDayFromDate must contain selectedDays[0]. Later days in the list are not checked.
            val firstDay = selectedDays[0]
            val day = SimpleDateFormatter.getDayFromDate(txtStartDateValue.text.toString())
            if (!day.contains(firstDay)) {
                val msg = getString(R.string.you_have_selected_wrong_date_to_start_subscription)
                AlertDialogHelper.showAlert(this@BuySubscriptionActivity, msg)
                return
            }

            // Comma-separated day names without brackets or spaces
            frequency = selectedDays.toString().replace("[", "").replace("]", "").replace(" ", "")
        }

        if (radioEvening.isChecked) {
            shift = radioEvening.text.toString()
        }

        // A random UUID with its hyphens removed gives 32 hex characters. It is used as the Paytm
        // order id and is also placed in the callback URL's ORDER_ID.
        val orderId = UUID.randomUUID().toString().replace("-", "")
        val callbackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=$orderId"

        if (UserPref.userType != "Standard") {
            // Any choice other than paying the admin leaves paymentMode empty, and Paytm's
            // reported mode is filled in after a successful transaction.
            val paymentMode = if (radioPayToAdmin.isChecked) "Cash" else ""

            if (paymentMode == "Cash") {
                // Cash orders get their own "Cash-" prefixed id, which keeps the UUID's hyphens
                // and fills two of the request's identifier arguments; no checksum or Paytm step
                // runs.
                val newOrderId = "Cash-${UUID.randomUUID()}"
                val req = BuySubscriptionRequest(userDetail!!.mobileNumber,
                        milkItem!!.milkName, numLitres * numDays,
                        frequency, txtStartDateValue.text.toString(),
                        numDays, shift, paymentMode, paidAmount, discount,
                        newOrderId, milkItem!!.unit, "", newOrderId, "")

                callBuySubscription(req)
            } else {
                // The identifier arguments start empty and are filled from the Paytm transaction
                // in startPaytmTransaction before the request is sent.
                val req = BuySubscriptionRequest(userDetail!!.mobileNumber,
                        milkItem!!.milkName, numLitres * numDays,
                        frequency, txtStartDateValue.text.toString(),
                        numDays, shift, paymentMode, paidAmount, discount,
                        "", milkItem!!.unit, "", "", "")

                val checkSumRequest = PtmChecksumRequest("YOUR_PAYTM_MERCHANT_ID",
                        userDetail!!.mobileNumber, userDetail!!.mobileNumber, orderId,
                        "WAP", paidAmount.toString(),
                        "APPPROD", callbackUrl,
                        "Retail109", milkItem!!.milkName)
                callGenerateChecksum(checkSumRequest, req)
            }
        } else {
            // A Standard user orders for their own number from UserPref and always pays through
            // Paytm.
            val req = BuySubscriptionRequest(UserPref.mobileNumber,
                    milkItem!!.milkName, numLitres * numDays,
                    frequency, txtStartDateValue.text.toString(),
                    numDays, shift, "", paidAmount, discount,
                    "", milkItem!!.unit, "", "", "")

            val checkSumRequest = PtmChecksumRequest("YOUR_PAYTM_MERCHANT_ID",
                    UserPref.mobileNumber, UserPref.mobileNumber, orderId,
                    "WAP", paidAmount.toString(),
                    "APPPROD", callbackUrl,
                    "Retail109", milkItem!!.milkName)
            callGenerateChecksum(checkSumRequest, req)
        }
    }

    /**
     * Runs the Paytm payment with the server-generated checksum. The subscription is recorded only
     * on success, using the same request object, now carrying the gateway's identifiers.
     */
    private fun startPaytmTransaction(checksumResponse: ChecksumResponse?,
                                      buySubscriptionRequest: BuySubscriptionRequest) {
        PaytmPaymentHelper(this)
                .startTransaction(checksumResponse, object : PaytmPaymentHelper.PtmTransactionListener {

                    override fun onTransactionSuccess(ptmTransaction: PtmTransaction) {
                        Log.e("Success", ptmTransaction.toString())
                        // The mid, order id, checksum hash, transaction id and payment mode
                        // reported by Paytm overwrite the empty or placeholder fields before the
                        // order is recorded.
                        buySubscriptionRequest.MID = ptmTransaction.mid
                        buySubscriptionRequest.ORDERID = ptmTransaction.orderid
                        buySubscriptionRequest.CHECKSUMHASH = ptmTransaction.checksumhash
                        buySubscriptionRequest.transactionId = ptmTransaction.txnid
                        buySubscriptionRequest.paymentMode = ptmTransaction.paymentmode

                        callBuySubscription(buySubscriptionRequest)
                    }

                    // A failed payment only shows a toast, and no subscription request is made.
                    override fun onTransactionError() {
                        Toast.makeText(this@BuySubscriptionActivity, R.string.payment_failed_please_try_again, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * The progress indicator starts before the request and is stopped on both the success and the
     * error path.
     */
    private fun callGenerateChecksum(checksumRequest: PtmChecksumRequest,
                                     buySubscriptionRequest: BuySubscriptionRequest) {
        MyProgressHelper.start(this@BuySubscriptionActivity)

        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.generateChecksum(checksumRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    // The checksum payload is passed on even when the response or its field is
                    // null.
                    startPaytmTransaction(it?.checksumResponse, buySubscriptionRequest)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                }))
    }

    /**
     * Records the order on the server; on success the outcome is decided by the response code in
     * processSubscriptionResponse.
     */
    private fun callBuySubscription(buySubscriptionRequest: BuySubscriptionRequest) {
        MyProgressHelper.start(this@BuySubscriptionActivity)

        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.buySubscription(buySubscriptionRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    processSubscriptionResponse(it)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    // After a payment the order is not recorded: say so rather than ask to pay again.
                    toast(R.string.order_could_not_be_placed)
                }))
    }

    /**
     * Success is decided only by the code matching ApiConstants.SUCCESS, so a null response goes
     * to the error alert.
     */
    private fun processSubscriptionResponse(subscriptionResponse: BuySubscriptionResponse?) {
        if (subscriptionResponse?.code == ApiConstants.SUCCESS) {
            val msg = getString(R.string.your_subscription_order_has_been_placed)

            AlertDialogHelper.showConfirm(this@BuySubscriptionActivity, msg,
                    object : AlertDialogHelper.ConfirmPopup {
                        override fun onConfirm(isConfirm: Boolean) {
                            if (UserPref.userType == "Standard") {
                                // Clearing the task and starting a new one removes the purchase
                                // screen from the back stack; the home screen is chosen by user
                                // type.
                                startActivity(intentFor<UserHomeActivity>().clearTask().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } else {
                                startActivity(intentFor<AdminHomeActivity>().clearTask().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                            finish()
                        }
                    })
        } else {
            // The server's message is shown when present, and the generic error text otherwise.
            AlertDialogHelper.showAlert(this@BuySubscriptionActivity, subscriptionResponse?.message ?: getString(R.string.something_went_wrong))
        }
    }

    /**
     * The picked date replaces the start-date text, which is later sent in the request and checked
     * against the first selected day.
     */
    private fun openDatePicker() {
        val datePicker = DatePickerFragment(object : DatePickerFragment.OnDateSelected {
            override fun onDateSelected(strDate: String) {
                findViewById<TextView>(R.id.txtStartDateValue).text = strDate
            }
        })
        datePicker.dateValidation = DatePickerFragment.DateValidation.FUTURE_DATE
        datePicker.show(supportFragmentManager, "datePicker")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear() disposes every pending call but leaves the container usable, and it runs before
        // super.onDestroy.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
