// Stand-in for Firebase Cloud Messaging com.google.firebase.messaging (the served Firebase artifacts
// are AndroidX-based and no longer have these classes): the receiving service base class and the
// message it receives.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    /** Called for each push message that arrives. */
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

/** A push message: sender, data payload and an optional notification with a body. */
class RemoteMessage(val from: String?, val data: Map<String, String> = emptyMap(), notificationBody: String? = null) {

    val notification: Notification? = notificationBody?.let { Notification(it) }

    /**
     * This has only a body, unlike Firebase's Notification, which also carries a title and other
     * fields.
     */
    class Notification(val body: String?)
}
