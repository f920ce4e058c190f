package com.garlano.firebase

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import org.jetbrains.anko.startService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    private val TAG = "MyFirebaseIIDService"

    /**
     * Called when a token is first issued or rotated. The server's copy must then be updated.
     */
    override fun onTokenRefresh() {

        //Getting registration token
        val refreshedToken = FirebaseInstanceId.getInstance().token

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken!!)

        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Starts the service that sends the current FCM token to the server.
     */
    private fun sendRegistrationToServer(token: String) {
        // The service reads the current token itself, so the value is not passed along.
        startService<FirebaseRegistrationIntentService>()
    }
}
