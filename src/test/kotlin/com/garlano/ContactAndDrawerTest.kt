/*
 * Checks the customer-facing contact and feedback screens and two drawer items of the customer
 * home. Opening contact asks for the call permission straight away. Share opens a chooser around a
 * plain-text send intent. Logout opens login, finishes home and empties the stored mobile number,
 * name and user type.
 */
package com.garlano

import android.Manifest
import android.content.Intent
import android.support.design.widget.NavigationView
import android.widget.TextView
import com.garlano.activities.LoginActivity
import com.garlano.model.UserPref
import com.garlano.user.activities.ContactUsActivity
import com.garlano.user.activities.FeedbackActivity
import com.garlano.user.activities.UserHomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Contact us and feedback; the customer drawer's share and logout. */
@RunWith(AppTestRunner::class)
class ContactAndDrawerTest {

    @Test
    fun contactUsAsksForCallPermissionAndFeedbackOpens() {
        // No user is signed in here, and both screens open without one.
        val contact = launch(ContactUsActivity::class.java)
        assertEquals(contact.getString(R.string.contact_us), contact.findViewById<TextView>(R.id.txtTitle).text)
        assertArrayEquals(arrayOf(Manifest.permission.CALL_PHONE), shadowOf(contact).lastRequestedPermission.requestedPermissions)

        val feedback = launch(FeedbackActivity::class.java)
        assertEquals(feedback.getString(R.string.feedback), feedback.findViewById<TextView>(R.id.txtTitle).text)
    }

    @Test
    fun drawerSharesAppLinkAndLogsOut() {
        signIn(signUp("9100000001"))
        val home = launch(UserHomeActivity::class.java)
        val menu = home.findViewById<NavigationView>(R.id.navMenuView).menu

        menu.performIdentifierAction(R.id.navShareApp, 0)
        val chooser = nextStarted(home)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.garlano", send.getStringExtra(Intent.EXTRA_TEXT))

        menu.performIdentifierAction(R.id.navLogout, 0)
        assertEquals(LoginActivity::class.java.name, nextStarted(home).component!!.className)
        assertTrue(home.isFinishing)
        assertEquals(listOf("", "", ""), listOf(UserPref.mobileNumber, UserPref.name, UserPref.userType))
    }
}
