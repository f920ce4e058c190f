/*
 * Checks the admin side of complaints and notifications. The list shows every customer's
 * complaints newest first, the detail screen takes a reply only when none exists yet, and the
 * notification screen lists each customer's complaint notice for a chosen range. Activities are
 * launched one by one, so the intents and results between them are passed along by hand through
 * Robolectric shadows.
 */
package com.garlano

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.garlano.activities.NotificationsActivity
import com.garlano.activities.SelectNotificationDateActivity
import com.garlano.activities.ViewComplaintDetailActivity
import com.garlano.activities.ViewComplaintsActivity
import com.garlano.model.ComplaintsRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The admin sees every customer's complaints (and replies) and notifications. */
@RunWith(AppTestRunner::class)
class AdminComplaintsAndNotificationsTest {

    /** Signs the admin in; customers Asha and then Bina each post a complaint. */
    private fun adminWithComplaintsOfAshaAndBina() {
        signInAdmin()
        // Asha posts first, so the newest-first list later puts Bina's complaint at row 0.
        api.postComplaint(ComplaintsRequest(signUp("9100000001", "Asha").mobileNumber, "Late", "Milk came at 9")).blockingFirst()
        api.postComplaint(ComplaintsRequest(signUp("9100000002", "Bina").mobileNumber, "Sour", "Milk was sour")).blockingFirst()
    }

    @Test
    fun everyComplaintAndReplyToOneWithoutReply() {
        adminWithComplaintsOfAshaAndBina()

        val list = launch(ViewComplaintsActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerComplaints)
        idleUntil { recycler.adapter!!.itemCount == 2 }
        // The add-complaint action is hidden for the admin.
        assertEquals(View.GONE, list.findViewById<View>(R.id.actionAddComplaint).visibility)
        assertEquals(listOf("Bina", "Asha"), (0..1).map { recycler.row(it).text(R.id.txtCustomerName) })

        // Row 1 is Asha's complaint, which has no reply yet.
        recycler.row(1).findViewById<View>(R.id.rlComplaintItem).performClick()
        // The list started the detail screen for a result; its recorded intent is launched here by
        // hand.
        val detail = launch(ViewComplaintDetailActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.edtReply).visibility)
        // Whitespace alone counts as no reply.
        detail.findViewById<EditText>(R.id.edtReply).setText("  ")
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(detail.getString(R.string.please_enter_reply), ShadowToast.getTextOfLatestToast())

        detail.findViewById<EditText>(R.id.edtReply).setText("Sorry, fixed")
        detail.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil { detail.isFinishing }
        // ADMIN_MOBILE reads every complaint: Bina's still has an empty reply, and Asha's now has
        // the new one.
        assertEquals(listOf("", "Sorry, fixed"), api.getComplaints(ADMIN_MOBILE).blockingFirst().complain!!.map { it.reply })
        // Robolectric does not carry the detail screen's result back to the list, so it is handed
        // over here, after which the list shows the reply.
        shadowOf(list).receiveResult(detail.intent, shadowOf(detail).resultCode, null)
        idleUntil { recycler.row(1).findViewById<View>(R.id.txtAdminReply).visibility == View.VISIBLE }
        assertEquals("Admin Reply: Sorry, fixed", recycler.row(1).text(R.id.txtAdminReply))

        // an answered complaint shows its reply and no reply box
        recycler.row(1).findViewById<View>(R.id.rlComplaintItem).performClick()
        val answered = launch(ViewComplaintDetailActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent)
        assertEquals(View.GONE, answered.findViewById<View>(R.id.edtReply).visibility)
        assertEquals("Admin Reply: Sorry, fixed", answered.window.decorView.text(R.id.txtAdminReply))
    }

    @Test
    fun everyCustomersNotificationsInTheRange() {
        adminWithComplaintsOfAshaAndBina()

        val dates = launch(SelectNotificationDateActivity::class.java)
        // Day offset 0 sets the from date to today.
        pickDate(dates.findViewById(R.id.rlFromDate), 0)
        dates.findViewById<View>(R.id.btnSubmit).performClick()   // today to tomorrow

        // The dates screen's next started intent carries the chosen range to the notifications
        // screen.
        val recycler = launch(NotificationsActivity::class.java, nextStarted(dates)).findViewById<RecyclerView>(R.id.recyclerNotifications)
        idleUntil { recycler.adapter!!.itemCount > 0 }
        // Each customer got one notice for their complaint, listed newest first and labelled
        // name-mobile.
        assertEquals(listOf("Bina-9100000002|Your complaint \"Sour\" has been received", "Asha-9100000001|Your complaint \"Late\" has been received"),
                (0 until recycler.adapter!!.itemCount).map { recycler.row(it).let { r -> r.text(R.id.txtUserMobile) + "|" + r.text(R.id.txtUserMessage) } })
    }
}
