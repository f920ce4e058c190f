/*
 * Checks that NotificationsActivity lists only the signed-in customer's notifications between the
 * dates picked on SelectNotificationDateActivity, newest first. It also checks that an inverted
 * range is refused before any screen opens and that an error answer is reported. submit clicks the
 * date screen's button and builds the started NotificationsActivity through Robolectric, because
 * starting it only queues an intent.
 */
package com.garlano

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlano.activities.NotificationsActivity
import com.garlano.activities.SelectNotificationDateActivity
import com.garlano.model.ComplaintsRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A customer's notifications inside a chosen date range. */
@RunWith(AppTestRunner::class)
class NotificationsTest {

    private fun submit(screen: Activity): NotificationsActivity {
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        return Robolectric.buildActivity(NotificationsActivity::class.java, nextStarted(screen)).setup().get()
    }

    @Test
    fun showsOwnNotificationsOfTheRangeNewestFirst() {
        val milk = addProduct("Cow milk", 50)
        signIn(signUp("9100000001"))
        // A second customer also buys, so a count of exactly 2 below proves that other users'
        // notifications are left out.
        signUp("9100000002")
        buy("9100000001", milk, 1f, 3)
        api.postComplaint(ComplaintsRequest("9100000001", "Late", "Milk came at 9")).blockingFirst()
        buy("9100000002", milk, 1f, 3)

        val dates = launch(SelectNotificationDateActivity::class.java)
        // Offset 0 sets both ends to today, so the range is the single day that holds today's
        // purchase and complaint.
        pickDate(dates.findViewById(R.id.rlFromDate), 0)
        pickDate(dates.findViewById(R.id.rlToDate), 0)
        assertEquals(dateString(), dates.findViewById<TextView>(R.id.txtToDateValue).text.toString())
        val recycler = submit(dates).findViewById<RecyclerView>(R.id.recyclerNotifications)
        idleUntil { recycler.adapter!!.itemCount > 0 }
        assertEquals(2, recycler.adapter!!.itemCount)
        // The complaint was posted after the purchase, so newest first puts it at row 0.
        assertEquals("Your complaint \"Late\" has been received", recycler.row(0).text(R.id.txtUserMessage))
        assertTrue(recycler.row(1).text(R.id.txtUserMessage).startsWith("Your subscription of 1 litre Cow milk"))
    }

    @Test
    fun startAfterEndIsRefusedAndDaysOutsideTheRangeAreLeftOut() {
        signIn(signUp("9100000001"))
        api.postComplaint(ComplaintsRequest("9100000001", "Late", "Milk came at 9")).blockingFirst()
        val dates = launch(SelectNotificationDateActivity::class.java)
        // Only the end moves to today; the refusal shows that the from date the screen starts with
        // lies after today.
        pickDate(dates.findViewById(R.id.rlToDate), 0)
        dates.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(dates.getString(R.string.from_date_should_be_less_than_to_date), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(dates).nextStartedActivity)

        // With the end at tomorrow the range is accepted, but today's complaint falls outside it,
        // so the list must stay empty.
        pickDate(dates.findViewById(R.id.rlToDate), 1)
        val list = submit(dates)
        // An empty answer gives no row to wait for, so the closing of the progress dialog is the
        // sign that the answer has arrived.
        val progress = ShadowDialog.getLatestDialog()
        idleUntil { !progress.isShowing }
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerNotifications).adapter!!.itemCount)
    }

    @Test
    fun errorAnswerWithoutMessageToasts() {
        signIn(signUp("9100000001"))
        withBackend("{\"code\":500}") {
            val list = launch(NotificationsActivity::class.java)
            // The answer carries no message, so the generic something_went_wrong text is expected.
            idleUntil { ShadowToast.getTextOfLatestToast() == list.getString(R.string.something_went_wrong) }
        }
    }
}
