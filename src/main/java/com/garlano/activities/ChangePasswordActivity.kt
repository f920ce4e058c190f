/*
 * Lets a logged-in user change their password. A submit tap reads three trimmed fields and checks
 * them locally. Only then does it send a request built from the typed passwords plus the profile
 * fields held in UserPref. The call runs on an IO thread, and its result comes back on the main
 * thread, where the progress indicator is stopped before a toast is shown. On success the screen
 * finishes; on any failure it stays open.
 */
package com.garlano.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.ChangePasswordRequest
import com.garlano.model.SignUpResponse
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.toast

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the in-flight request so that onDestroy can clear it, which keeps a late result from
     * reaching a destroyed screen.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle)
            .text = getString(R.string.change_password)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSubmit -> {
                // Trimming means a field of only spaces counts as empty, and surrounding spaces
                // are never sent as part of a password.
                val oldPassword = findViewById<EditText>(R.id.edtOlPassword).text.toString().trim()
                val newPassword = findViewById<EditText>(R.id.edtNewPassword).text.toString().trim()
                val confirmPassword = findViewById<EditText>(R.id.edtConfirmPassword).text.toString().trim()

                if (validateUserPassword(oldPassword, newPassword, confirmPassword)) {
                    callChangePassword(ChangePasswordRequest(UserPref.name, UserPref.mobileNumber, oldPassword, newPassword, UserPref.address, UserPref.address, UserPref.userType))
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty old
     * password, empty new password, then a mismatch between new and confirm. An empty confirm with
     * a non-empty new password fails on the mismatch check. The old password is never compared to
     * the new one.
     */
    private fun validateUserPassword(oldPassword: String, newPassword: String, confirmPassword: String): Boolean {
        if (oldPassword.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_old_password, Toast.LENGTH_SHORT).show()
            return false
        }

        if (newPassword.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_new_password, Toast.LENGTH_SHORT).show()
            return false
        }

        if (newPassword != confirmPassword) {
            Toast.makeText(this, R.string.password_and_confirm_password_are_not_same, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun callChangePassword(changePasswordRequest: ChangePasswordRequest) {
        MyProgressHelper.start(this)

        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // The mobile number goes both as a separate argument and inside the request. Both
        // callbacks run on the main thread, so they may touch views.
        compositeDisposable.add(restApiRepository.changeUserPassword(UserPref.mobileNumber, changePasswordRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                MyProgressHelper.stop()
                processChangePasswordResponse(it)
            }, {
                it.printStackTrace()
                MyProgressHelper.stop()
                toast(R.string.something_went_wrong)
            }))
    }

    private fun processChangePasswordResponse(userResponse: SignUpResponse?) {
        // Any code other than SUCCESS shows the server's message, or the generic string when the
        // response or its message is null.
        if (userResponse?.code != ApiConstants.SUCCESS)
            Toast.makeText(this, userResponse?.message ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        else {
            Toast.makeText(this, R.string.your_password_has_been_changed_successfully, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
