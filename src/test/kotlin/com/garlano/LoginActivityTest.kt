/*
 * Drives LoginActivity through its button. Empty fields must only raise a toast, and a refused or
 * failing answer must leave the screen open. An admin login must store the user, start the admin
 * home, finish the login screen and start the push-registration service. The private login helper
 * fills both fields, clicks and returns at once, so each test chooses how to wait for the answer:
 * idleUntil on a toast, or nextStarted for the started screen.
 */
package com.garlano

import android.widget.EditText
import com.garlano.activities.LoginActivity
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.firebase.FirebaseRegistrationIntentService
import com.garlano.model.UserPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login checks its fields, shows the server's refusal, and opens the home screen for the user type. */
@RunWith(AppTestRunner::class)
class LoginActivityTest {

    @Test
    fun emptyMobileOrPasswordToastsAndStays() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtPassword).setText("secret")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals(login.getString(R.string.please_enter_mobile), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.edtMobile).setText("9000000001")
        // A single space is refused like an empty password, so the check trims before testing; the
        // mobile is filled now, so the password check is the one reached.
        login.findViewById<EditText>(R.id.edtPassword).setText(" ")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast())

        // Both refusals must happen before any request: no screen is started and the activity is
        // still open.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    private fun login(mobile: String, password: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtMobile).setText(mobile)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        val login = login(ADMIN_MOBILE, "wrong")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // The expected text is a literal rather than a string resource, because it is the server's
        // own message shown as it came.
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun adminLoginStoresUserAndOpensAdminHome() {
        val login = login(ADMIN_MOBILE, ADMIN_PASSWORD)
        assertEquals(AdminHomeActivity::class.java.name, nextStarted(login).component!!.className)
        assertTrue(login.isFinishing)
        // Besides the navigation, UserPref must hold the signed-in mobile and the type "Admin"
        // after the login screen has finished.
        assertEquals(ADMIN_MOBILE, UserPref.mobileNumber)
        assertEquals("Admin", UserPref.userType)
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(FirebaseRegistrationIntentService::class.java.name, service.component!!.className)
    }

    @Test
    fun errorAnswerWithoutMessageToastsAndStays() {
        // This answer carries code 500 but no message, so the toast must fall back to the generic
        // something_went_wrong text, and the screen stays open.
        withBackend("{\"code\":500}") {
            val login = login(ADMIN_MOBILE, ADMIN_PASSWORD)
            idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.something_went_wrong) }
            assertFalse(login.isFinishing)
        }
    }
}
