/*
 * Drives UpdateMilkSubscriptionActivity with the same two extras the home screen passes: one
 * SubscriptionItem day and its Subscription, both fetched fresh from the server. The lazy customer
 * and subscription are built on first use in each test, because JUnit makes a new instance for
 * each test method. The order is one unit a day for three days, starting tomorrow. After each
 * change, the tests wait for the screen to finish with RESULT_OK and then read the days back from
 * the server.
 */
package com.garlano

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.garlano.model.UpdateVacationsRequest
import com.garlano.user.activities.UpdateMilkSubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One delivery day, opened from the customer's calendar, changes its quantity or ends its pause. */
@RunWith(AppTestRunner::class)
class UpdateMilkSubscriptionActivityTest {

    private val customer by lazy { signUp("9100000021").also { signIn(it) } }
    private val subscription by lazy { buy(customer.mobileNumber, addProduct("Cow milk", 50), 1f, 3, dateString(1)) }

    /** Opens the screen for the subscription's [index]th day as UserHome does. */
    private fun openDay(index: Int): UpdateMilkSubscriptionActivity {
        // days() runs first, so the lazy subscription is bought before the customer's list is
        // fetched, and single() then finds exactly that one.
        val day = days()[index]
        val sub = api.getUserSubscription(customer.mobileNumber).blockingFirst().subscription!!.single()
        return launch(UpdateMilkSubscriptionActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                UpdateMilkSubscriptionActivity::class.java).putExtra("selected_subscription", day).putExtra("subscription", sub))
    }

    private fun days() = api.getUserSubscriptionDates("${subscription.subscriptionId}").blockingFirst().subscription!!

    @Test
    fun scheduledDayGetsNewQuantity() {
        val screen = openDay(0)
        val quantity = screen.findViewById<EditText>(R.id.edtMilkQuantity)
        // An empty quantity must be refused with a toast while the screen stays open.
        quantity.setText("")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(screen.getString(R.string.please_enter_product_quantity), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        quantity.setText(".")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        // A lone "." must bring a second toast, so it is refused as well.
        assertEquals(2, ShadowToast.shownToastCount())

        quantity.setText("3")
        screen.findViewById<View>(R.id.btnUpdate).performClick()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Only the opened first day changes, to 3, and the other two keep their 1.
        assertEquals(listOf(3f, 1f, 1f), days().map { it.quantityToDeliver })
    }

    @Test
    fun pausedDayIsScheduledAgainAfterConfirming() {
        // The order starts tomorrow, so pausing dateString(2) pauses its second day, the one at
        // index 1 opened below.
        api.updateVacations("${subscription.subscriptionId}", UpdateVacationsRequest(dateString(2))).blockingFirst()
        val screen = openDay(1)
        screen.findViewById<View>(R.id.btnCancelVacation).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // All three days read Scheduled again, so the pause on the second day was lifted.
        assertEquals(List(3) { "Scheduled" }, days().map { it.status })
    }
}
