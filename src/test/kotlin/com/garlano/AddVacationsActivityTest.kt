/*
 * Exercises the vacation screen on a five-day subscription that starts tomorrow. A valid range
 * must pause exactly those days, and a missing or reversed end date must be rejected before any
 * request. Results are read back through the API as the subscription's per-day statuses.
 */
package com.garlano

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.garlano.user.activities.AddVacationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Pausing every delivery day from a start to an end date. */
@RunWith(AppTestRunner::class)
class AddVacationsActivityTest {

    /**
     * Lazy, and JUnit makes a new instance per test, so each test signs up, signs in and buys its
     * own subscription on first use.
     */
    private val subscription by lazy {
        signUp("9100000031").also { signIn(it) }.let { buy(it.mobileNumber, addProduct("Cow milk", 50), 1f, 5, dateString(1)) }
    }

    /**
     * One status per day of the subscription, in the order the server lists them.
     */
    private fun statuses() = api.getUserSubscriptionDates("${subscription.subscriptionId}").blockingFirst().subscription!!.map { it.status }

    /** Opens the screen with the subscription_id extra, as UserHome's drawer does. */
    private fun open() = launch(AddVacationsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            AddVacationsActivity::class.java).putExtra("subscription_id", subscription.subscriptionId))

    @Test
    fun pausesEachDayFromStartToEnd() {
        val screen = open()
        // start stays tomorrow; the end date is picked in the date picker
        pickDate(screen.findViewById(R.id.rlEndDate), 3)
        idleUntil { screen.findViewById<TextView>(R.id.txtEndDateValue).text == dateString(3) }

        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting first asks for confirmation; only the positive button sends the request.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Start at day 1 and end at day 3 pause days 1 to 3, while days 4 and 5 stay Scheduled.
        assertEquals(listOf("Vacation", "Vacation", "Vacation", "Scheduled", "Scheduled"), statuses())
    }

    @Test
    fun missingOrEarlierEndDateToastsAndSendsNothing() {
        val screen = open()
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(screen.getString(R.string.please_select_end_date), ShadowToast.getTextOfLatestToast())

        // Setting the labels directly gives a start after the end without going through the
        // pickers.
        screen.findViewById<TextView>(R.id.txtStartDateValue).text = dateString(3)
        screen.findViewById<TextView>(R.id.txtEndDateValue).text = dateString(2)
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(screen.getString(R.string.end_date_should_be_greater_that_start_date), ShadowToast.getTextOfLatestToast())
        assertNull("no request (its progress dialog) started", ShadowDialog.getLatestDialog())
        // All five days are still Scheduled, so neither rejected submit changed the server.
        assertEquals(List(5) { "Scheduled" }, statuses())
    }
}
