package com.garlano

import android.widget.EditText
import com.garlano.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J2: login checks its fields before it calls the server. */
@RunWith(AppTestRunner::class)
class LoginActivityTest {

    @Test
    fun emptyMobileOrPasswordToastsAndStays() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtPassword).setText("secret")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals(login.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.edtMobile).setText("9000000001")
        login.findViewById<EditText>(R.id.edtPassword).setText(" ")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast())

        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }
}
