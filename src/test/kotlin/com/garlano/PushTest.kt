/*
 * Follows the push flow. A Firebase token must reach DairyServer both through login and through
 * FirebaseRegistrationIntentService, and a token refresh must start that service. A data message
 * handled by MyFirebaseMessagingService must post one notification, whose tap opens
 * NotificationsActivity for a signed-in user and LoginActivity otherwise. deliver cancels all
 * notifications first, so single() finds exactly the one just posted and fails if none or several
 * were posted.
 */
package com.garlano

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.garlano.activities.LoginActivity
import com.garlano.activities.NotificationsActivity
import com.garlano.firebase.FirebaseRegistrationIntentService
import com.garlano.firebase.MyFirebaseInstanceIDService
import com.garlano.firebase.MyFirebaseMessagingService
import com.garlano.model.UserPref
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import dairyapp.server.DairyServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The push token reaches the server; a data message posts a notification. */
@RunWith(AppTestRunner::class)
class PushTest {

    /**
     * A getter rather than a stored value, so each use asks Robolectric for the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()


    @Test
    fun loginAndRegistrationServiceStoreTheToken() {
        val token = FirebaseInstanceId.getInstance().token
        // The token must exist before login, or the comparison below could match an absent token.
        assertNotNull(token)
        signUp("9100000001")
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtMobile).setText("9100000001")
        login.findViewById<EditText>(R.id.edtPassword).setText("9100000001")
        login.findViewById<View>(R.id.btnLogin).performClick()
        // Login sends the token on its own path, so the test waits until the server holds it
        // instead of checking at once.
        idleUntil { DairyServer.clientTokenOf("9100000001") == token }

        signIn(signUp("9100000002"))
        val intent = Intent(app, FirebaseRegistrationIntentService::class.java)
        // handleIntent runs the service's work on the test thread, so the server holds the second
        // user's token right after it.
        Robolectric.buildIntentService(FirebaseRegistrationIntentService::class.java, intent).create().handleIntent()
        assertEquals(token, DairyServer.clientTokenOf("9100000002"))
    }

    @Test
    fun tokenRefreshStartsRegistration() {
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java).create().get().onTokenRefresh()
        assertEquals(FirebaseRegistrationIntentService::class.java.name,
                shadowOf(app).nextStartedService.component!!.className)
    }

    /** Delivers a data message and answers the text and target screen of the notification it posts. */
    private fun deliver(): Pair<CharSequence?, String> {
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.cancelAll()
        // The expected text joins fromUser, capitalised, and message with ":- ", as the assert in
        // the test below shows.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage("sender", mapOf("body" to """{"fromUser":"garlano","message":"Milk delivered"}""")))
        val notification = shadowOf(manager).allNotifications.single()
        return shadowOf(notification).contentText to
                shadowOf(notification.contentIntent).savedIntent.component!!.className
    }

    @Test
    fun dataMessageNotificationOpensNotificationsOrLogin() {
        signIn(signUp("9100000001"))
        assertEquals("Garlano:- Milk delivered" to NotificationsActivity::class.java.name, deliver())
        // Clearing UserPref signs the user out, which switches the notification's target to
        // LoginActivity.
        UserPref.clear()
        assertEquals(LoginActivity::class.java.name, deliver().second)
    }

    @Test
    fun tappingOneNotificationLeavesTheNextWorking() {
        signIn(signUp("9100000001"))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Each delivery cancels the earlier notification, so both PendingIntents are taken from
        // separate posts and kept before either is sent.
        val taps = List(2) { deliver(); manager.allNotifications.single().contentIntent }
        // Sending the first PendingIntent must leave the second able to start
        // NotificationsActivity too.
        taps.forEach { it.send() }
        repeat(2) { assertEquals(NotificationsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className) }
    }
}
