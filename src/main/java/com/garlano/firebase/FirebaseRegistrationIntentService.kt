/*
 * Sends this device's current Firebase messaging token to the backend, paired with the mobile
 * number stored in UserPref. onHandleIntent checks for a token and builds a ClientTokenRequest.
 * updateFirebaseToken subscribes to the repository call and logs the response or prints the
 * failure.
 */
package com.garlano.firebase

import android.app.IntentService
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.paytm.pgsdk.Log
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.model.ClientTokenRequest
import com.garlano.model.UserPref
import io.reactivex.disposables.CompositeDisposable

class FirebaseRegistrationIntentService : IntentService("FirebaseRegistrationIntentService") {


    /**
     * Holds each subscription that updateFirebaseToken adds.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onHandleIntent(intent: Intent?) {

        // When no token has been issued yet, nothing is sent.
        if (FirebaseInstanceId.getInstance().token != null) {
            val clientTokenRequest = ClientTokenRequest(UserPref.mobileNumber, FirebaseInstanceId.getInstance().token!!)
            updateFirebaseToken(clientTokenRequest)
        }


    }

    private fun updateFirebaseToken(clientTokenRequest: ClientTokenRequest) {

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()

        compositeDisposable.add(restApiRepository.updateFirebaseToken(clientTokenRequest)
                .subscribe({ myResponse ->

                    Log.d("Token response", myResponse.toString())

                }, { throwable ->
                    throwable.printStackTrace()
                }))
    }
}
