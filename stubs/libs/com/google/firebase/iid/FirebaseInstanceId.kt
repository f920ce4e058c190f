// Stand-in for Firebase Instance ID com.google.firebase.iid (the served Firebase artifacts are
// AndroidX-based and no longer have these classes): one random push token per app process, and the
// token-refresh service base class.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * This is always a local random value and never null here, unlike Firebase's server-issued
     * token.
     */
    val token: String? = "stub-" + UUID.randomUUID()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

open class FirebaseInstanceIdService : Service() {

    /** Called when the push token is issued or rotated. */
    open fun onTokenRefresh() {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
