/*
 * Covers a signed-in customer's complaints. It lists them, validates and posts a new one, and
 * shows the admin's reply on the detail screen, plus an admin reply the server refuses. The add
 * screen's result goes back to the list by hand, which is what makes the list load again.
 * Complaints and replies set up outside the screens go straight through the API client.
 */
package com.garlano

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlano.activities.ViewComplaintDetailActivity
import com.garlano.activities.ViewComplaintsActivity
import com.garlano.model.ComplaintsRequest
import com.garlano.model.UpdateComplaintsRequest
import com.garlano.user.activities.ComplaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A customer's complaints - list, add, read the admin's reply. */
@RunWith(AppTestRunner::class)
class ComplaintsTest {

    @Test
    fun listAddAndReadReply() {
        signIn(signUp("9100000001"))
        signUp("9100000002")
        // A complaint from another customer must not appear on this customer's list.
        api.postComplaint(ComplaintsRequest("9100000002", "Other's", "not mine")).blockingFirst()
        val list = launch(ViewComplaintsActivity::class.java)
        val noComplaint = list.findViewById<View>(R.id.txtNoComplaint)
        idleUntil { noComplaint.visibility == View.VISIBLE }
        assertEquals(list.getString(R.string.no_complaints), (noComplaint as TextView).text)

        list.findViewById<View>(R.id.actionAddComplaint).performClick()
        val addIntent = nextStarted(list)
        // The add screen is built from the intent the list started, so it opens exactly as the
        // list requested.
        val add = Robolectric.buildActivity(ComplaintActivity::class.java, addIntent).setup().get()
        add.findViewById<EditText>(R.id.edtTitle).setText("Late delivery")
        add.findViewById<EditText>(R.id.edtComplaint).setText("Milk came at 9")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // OK on the success dialog finishes the add screen with RESULT_OK.
        idleUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        val first = api.getComplaints("9100000001").blockingFirst().complain!!.single()
        assertEquals("Milk came at 9", first.complainMessage)
        api.updateComplaintReply(UpdateComplaintsRequest(first.date, first.complainMessage, first.mobileNumber,
                first.id, first.title, "Sorry, fixed")).blockingFirst()
        api.postComplaint(ComplaintsRequest("9100000001", "Wrong product", "Got curd")).blockingFirst()
        // Handing that result back makes the list reload, picking up the reply and the second
        // complaint.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null)
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerComplaints)
        idleUntil { recycler.adapter!!.itemCount == 2 }
        assertEquals(View.GONE, noComplaint.visibility)
        // The newest complaint is listed first.
        assertEquals("Wrong product", recycler.row(0).text(R.id.txtComplaintTitle))
        assertEquals("Late delivery", recycler.row(1).text(R.id.txtComplaintTitle))

        recycler.row(1).performClick()
        val detail = Robolectric.buildActivity(ViewComplaintDetailActivity::class.java, nextStarted(list)).setup().get()
        // The detail screen prefixes the stored reply with "Admin Reply: ".
        assertEquals("Admin Reply: Sorry, fixed", detail.window.decorView.text(R.id.txtAdminReply))
    }

    @Test
    fun titleAndMessageAreRequired() {
        signIn(signUp("9100000001"))
        val add = launch(ComplaintActivity::class.java)
        add.findViewById<EditText>(R.id.edtComplaint).setText("Milk came at 9")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(add.getString(R.string.please_enter_title), ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.edtTitle).setText("Late delivery")
        add.findViewById<EditText>(R.id.edtComplaint).setText("  ")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(add.getString(R.string.please_enter_feedback_message), ShadowToast.getTextOfLatestToast())
        assertTrue(api.getComplaints("9100000001").blockingFirst().complain.isNullOrEmpty())
    }

    @Test
    fun replyRefusedWithoutMessageToastsAndStays() {
        signUp("9100000001")
        api.postComplaint(ComplaintsRequest("9100000001", "Late", "Milk came at 9")).blockingFirst()
        signInAdmin()
        val complaint = api.getComplaints("9100000001").blockingFirst().complain!!.single()
        val detail = launch(ViewComplaintDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                ViewComplaintDetailActivity::class.java).putExtra("complaint", complaint))
        detail.findViewById<EditText>(R.id.edtReply).setText("Sorry")
        // A refused reply with a null message falls back to the generic error toast, and the
        // screen stays open.
        withBackend("{\"code\":500,\"message\":null}") {
            detail.findViewById<View>(R.id.btnSubmit).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.something_went_wrong) }
        }
        assertFalse(detail.isFinishing)
    }
}
