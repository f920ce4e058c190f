/*
 * Walks the purchase of a milk plan on the buy screen, by a customer who pays online or by an
 * admin who sets a discount and takes cash. Tests fill in quantity and days and check the running
 * total text. Then they press Buy and wait for a toast or dialog, and finally read the stored
 * subscription back through the API. The Paytm service's testResponse bundle decides whether a
 * payment attempt succeeds. The shared helpers order, paid, confirm and customerBuys keep each
 * test to the steps under check.
 */
package com.garlano

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlano.activities.BuySubscriptionActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.user.activities.UserHomeActivity
import com.paytm.pgsdk.PaytmPGService
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Buying a subscription, paid through Paytm by a customer or in cash through an admin. */
@RunWith(AppTestRunner::class)
class BuySubscriptionTest {

    @Test
    fun customerPicksProductAndPaysThroughPaytm() {
        val customer = signUp("9100000011")
        signIn(customer)
        addProduct("Cow milk", 50)
        addProduct("Buffalo milk", 60)

        val plans = launch(MilkPlanActivity::class.java)
        val recycler = plans.findViewById<RecyclerView>(R.id.recyclerMilkPlan)
        idleUntil { recycler.adapter!!.itemCount == 2 }
        // A RecyclerView only creates child views when it is laid out, so getChildAt would find
        // nothing without this measure and layout.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 1000)
        // The list shows products in the order they were added: Cow is child 0 and Buffalo child
        // 1.
        assertEquals("Buffalo milk", recycler.getChildAt(1).findViewById<TextView>(R.id.txtMilkName).text)
        recycler.getChildAt(0).findViewById<View>(R.id.rlMilkItem).performClick()
        val buy = launch(BuySubscriptionActivity::class.java, nextStarted(plans))
        assertEquals("Cow milk", buy.findViewById<TextView>(R.id.txtMilkName).text)
        // 2 ltr a day for 10 days at 50 gives a total of 1000.
        order(buy, "2", "10")
        assertEquals(buy.getString(R.string.you_total_order_amount, 1000), buy.findViewById<TextView>(R.id.txtOrderAmount).text)

        // Before any testResponse is assigned, pressing Buy ends in the payment-failed toast and
        // no subscription is stored.
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == buy.getString(R.string.payment_failed_please_try_again) }
        assertNull(api.getUserSubscription(customer.mobileNumber).blockingFirst().subscription)

        PaytmPGService.testResponse = paid()
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        confirm(buy, UserHomeActivity::class.java)
        val stored = api.getUserSubscription(customer.mobileNumber).blockingFirst().subscription!!.single()
        // The stored quantity is the plan's total, 2 ltr times 10 days, so 20.
        assertEquals("Cow milk" to 20f, stored.milkName to stored.quantity)
        // The payment mode stored is the one in the payment response bundle.
        assertEquals("UPI", stored.paymentMode)
    }

    @Test
    fun adminGivesDiscountAndTakesCashForUser() {
        val customer = signUp("9100000012")
        signInAdmin()
        val milk = addProduct("Cow milk", 50)
        // Passing the customer as user_detail together with the product opens the screen in its
        // buy-for-someone mode, where a discount field and cash payment are offered.
        val buy = launch(BuySubscriptionActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                BuySubscriptionActivity::class.java).putExtra("milk_data", milk).putExtra("user_detail", customer))
        order(buy, "2", "10")
        // A discount equal to the 1000 total shows 0 to pay; one of 100 shows 900.
        buy.findViewById<EditText>(R.id.edtDiscount).setText("1000")
        assertEquals(buy.getString(R.string.you_total_order_amount_after_discount, 1000, 1000, 0),
                buy.findViewById<TextView>(R.id.txtOrderAmount).text)
        buy.findViewById<EditText>(R.id.edtDiscount).setText("100")
        assertEquals(buy.getString(R.string.you_total_order_amount_after_discount, 1000, 100, 900),
                buy.findViewById<TextView>(R.id.txtOrderAmount).text)

        buy.findViewById<View>(R.id.radioPayToAdmin).performClick()
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        confirm(buy, AdminHomeActivity::class.java)
        val stored = api.getUserSubscription(customer.mobileNumber).blockingFirst().subscription!!.single()
        assertEquals("Cash" to 20f, stored.paymentMode to stored.quantity)
    }

    @Test
    fun selectedDaysMustStartOnStartDatesWeekday() {
        signIn(signUp("9100000013"))
        val buy = launch(BuySubscriptionActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                BuySubscriptionActivity::class.java).putExtra("milk_data", addProduct("Cow milk", 50)))
        order(buy, "1", "4")
        buy.findViewById<View>(R.id.radioSelectDays).performClick()
        val days = ShadowDialog.getLatestDialog() as AlertDialog
        // the day after the start date (tomorrow), in the dialog's Mon..Sun order
        val other = (Calendar.getInstance().apply { add(Calendar.DATE, 2) }.get(Calendar.DAY_OF_WEEK) + 5) % 7
        days.listView.performItemClick(null, other, other.toLong())
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { buy.findViewById<TextView>(R.id.txtSelectedDays).visibility == View.VISIBLE }
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        // Selected days whose first match is not the start date's weekday are refused with this
        // alert.
        assertEquals(buy.getString(R.string.you_have_selected_wrong_date_to_start_subscription),
                alert.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun quantityTypedLastIsCounted() {
        val buy = customerBuys("9100000014")
        // The quantity is first "." and then "2"; the total of 2 × 10 × 50 = 1000 shows the amount
        // follows the latest text, not the first.
        order(buy, ".", "10")
        buy.findViewById<EditText>(R.id.edtMilkQuantity).setText("2")
        assertEquals(buy.getString(R.string.you_total_order_amount, 1000), buy.findViewById<TextView>(R.id.txtOrderAmount).text)
    }

    @Test
    fun selectDaysCancelledAsksForDays() {
        val buy = customerBuys("9100000015")
        order(buy, "1", "4")
        buy.findViewById<View>(R.id.radioSelectDays).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        assertEquals(buy.getString(R.string.please_select_days), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun orderFailingAfterPaymentIsShown() {
        val buy = customerBuys("9100000016")
        order(buy, "1", "4")
        // the checksum goes to the stand-in; the order, sent after payment, fails
        PaytmPGService.testResponse = paid()
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        // The first attempt is expected to end in the order-failed toast.
        withBackend { idleUntil { ShadowToast.getTextOfLatestToast() == buy.getString(R.string.order_could_not_be_placed) } }
        // The response is assigned again before the second attempt.
        PaytmPGService.testResponse = paid()
        buy.findViewById<View>(R.id.btnBuyNow).performClick()
        // With a server reply of code 500, the screen shows the generic error in a dialog instead.
        withBackend("{\"code\":500}") { idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)
                ?.findViewById<TextView>(android.R.id.message)?.text == buy.getString(R.string.something_went_wrong) } }
    }

    private fun customerBuys(mobile: String): BuySubscriptionActivity {
        signIn(signUp(mobile))
        return launch(BuySubscriptionActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                BuySubscriptionActivity::class.java).putExtra("milk_data", addProduct("Cow milk", 50)))
    }

    /**
     * Holds the fields of a successful payment response, dated today.
     */
    private fun paid() = Bundle().apply {
        listOf("STATUS" to "TXN_SUCCESS", "TXNID" to "T1", "PAYMENTMODE" to "UPI", "CURRENCY" to "INR", "RESPCODE" to "01",
                "BANKTXNID" to "B1", "TXNDATE" to dateString()).forEach { putString(it.first, it.second) }
    }

    private fun order(buy: BuySubscriptionActivity, quantity: String, days: String) {
        buy.findViewById<EditText>(R.id.edtMilkQuantity).setText(quantity)
        buy.findViewById<EditText>(R.id.edtNumDays).setText(days)
    }

    /** Waits for the "order placed" dialog, presses OK and checks the home screen it opens. */
    private fun confirm(buy: BuySubscriptionActivity, home: Class<*>) {
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text ==
                buy.getString(R.string.your_subscription_order_has_been_placed) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The OK button must open the home screen of the role that bought: the customer's home or
        // the admin's home.
        assertEquals(home.name, nextStarted(buy).component!!.className)
    }
}
