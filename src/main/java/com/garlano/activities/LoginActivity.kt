/*
 * Signs a user in with mobile number and password, then routes them by account type. A login tap
 * validates both trimmed fields, sends the request on an IO thread and handles the reply on the
 * main thread. A success reply copies the profile into UserPref, starts the Firebase registration
 * service, opens the matching home screen on a fresh task, reports the push token and finishes.
 * Only the login call is tracked in compositeDisposable for clearing in onDestroy. The sign-up
 * button opens SignUpActivity on top of this screen.
 */
package com.garlano.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.apis.ApiConstants
import com.garlano.firebase.FirebaseRegistrationIntentService
import com.garlano.helper.MyProgressHelper
import com.garlano.model.ClientTokenRequest
import com.garlano.model.LoginResponse
import com.garlano.model.LoginUpRequest
import com.garlano.model.UserPref
import com.garlano.user.activities.SignUpActivity
import com.garlano.user.activities.UserHomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService
import org.jetbrains.anko.toast

import com.paytm.pgsdk.Log

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.login)

        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<Button>(R.id.btnSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnLogin -> {
                performLogin()
            }
            R.id.btnSignUp -> {
                openSignUp()
            }
        }
    }

    private fun performLogin() {

        // Trimming makes a field of only spaces count as empty, and leading or trailing spaces are
        // never part of the password sent.
        val mobile = findViewById<EditText>(R.id.edtMobile).text.toString().trim()
        val password = findViewById<EditText>(R.id.edtPassword).text.toString().trim()

        if (validateUser(mobile, password)) {
            callLogin(LoginUpRequest(mobile, password))
        }
    }

    private fun callLogin(loginUpRequest: LoginUpRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn puts the call on an IO thread, while observeOn brings both callbacks back to
        // the main thread. There the progress indicator is stopped before the reply is handled or
        // the generic error toast is shown.
        compositeDisposable.add(restApiRepository.login(loginUpRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processLoginResponse(it)
            }, {
                it.printStackTrace()
                MyProgressHelper.stop()
                toast(R.string.something_went_wrong)
            }))
    }

    private fun processLoginResponse(loginResponse: LoginResponse?) {
        // A non-success code shows the server's message, or the generic string when the response
        // or message is null, and leaves the user on the login screen.
        if (loginResponse?.code != ApiConstants.SUCCESS)
            Toast.makeText(this, loginResponse?.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        else {
            // UserPref is filled before the token request below, which reads
            // UserPref.mobileNumber.
            val user = loginResponse!!.user
            UserPref.mobileNumber = user.mobileNumber
            UserPref.name = user.name
            UserPref.address = user.address
            UserPref.userType = user.userType

            // A missing city or locality is stored as "", not as the text "null".
            UserPref.cityName = user.cityName ?: ""
            UserPref.localityName = user.localityName ?: ""

            startService<FirebaseRegistrationIntentService>()

            // Only the exact value "Standard" opens the user home; every other type opens the
            // admin home. NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from
            // home does not return here.
            if (user.userType == "Standard") {
                val intent = Intent(this, UserHomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                val intent = Intent(this, AdminHomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

            // The push token may still be null at this point, so it is reported only when present;
            // otherwise this step is skipped.
            val instance = FirebaseInstanceId.getInstance()
            if (instance.token != null) {
                updateFirebaseToken(ClientTokenRequest(UserPref.mobileNumber,
                    instance.token!!))
            }

            // Finishing runs after the home screen is started and the token request is sent. The
            // onDestroy that follows clears only the login call, which has already delivered its
            // result.
            finish()
        }
    }

    private fun validateUser(mobile: String, password: String): Boolean {
        if (mobile.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_mobile, Toast.LENGTH_SHORT).show()
            return false
        }

        if (password.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun openSignUp() {
        startActivity<SignUpActivity>()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }


    /**
     * The result is only logged, and a failure does not affect the login that has already
     * completed. The request is kept out of compositeDisposable: this screen finishes right after
     * sending it, and onDestroy would cancel it.
     */
    private fun updateFirebaseToken(clientTokenRequest: ClientTokenRequest) {
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        restApiRepository.updateFirebaseToken(clientTokenRequest)
            .subscribeOn(Schedulers.io())
            .subscribe({
                Log.d("Token response", it.toString())
            }, {
                it.printStackTrace()
            })
    }
}
