/*
 * Holds two separate checks. The first is that TimePickerFragment reports the chosen time as hour
 * and minute without zero padding, and only for the first set. The second is that the repository's
 * deleteUser makes a later login with the same credentials answer 404. The fragment is hosted in a
 * bare FragmentActivity, and the looper is idled after show and after the click so the dialog
 * exists and its callbacks have run.
 */
package com.garlano

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.TimePicker
import com.garlano.fragments.TimePickerFragment
import com.garlano.model.LoginUpRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The time picker hands "H:m" to its listener once; deleting a user on the server. */
@RunWith(AppTestRunner::class)
class TimePickerAndDeleteUserTest {

    @Test
    fun timePickerHandsThePickedTimeOnce() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<String>()
        val picker = TimePickerFragment(object : TimePickerFragment.OnTimeSelected {
            override fun onTimeSelected(time: String) {
                picked.add(time)
            }
        })
        picker.show(host.supportFragmentManager, "time")
        // Showing the fragment is committed through the looper, and the dialog only exists after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 5) }
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        picker.onTimeSet(TimePicker(host), 18, 30)   // a second set (e.g. as the dialog goes) is not handed on
        assertEquals(listOf("7:5"), picked)
    }

    @Test
    fun deleteUserRemovesTheUser() {
        val user = signUp("9100000001", "Asha")
        val login = LoginUpRequest(user.mobileNumber, user.mobileNumber)
        // The first login succeeding shows that the 404 afterwards comes from the deletion, not
        // from wrong credentials.
        assertEquals(200, api.login(login).blockingFirst().code)
        assertEquals(200, api.deleteUser(user.mobileNumber).blockingFirst().code)
        assertEquals(404, api.login(login).blockingFirst().code)
    }
}
