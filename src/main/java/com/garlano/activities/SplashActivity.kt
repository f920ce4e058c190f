/*
 * Shows a splash layout and, after a two second delay, opens the login screen, the standard user
 * home or the admin home based on the stored UserPref values, then finishes itself.
 */
package com.garlano.activities

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.garlano.R
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.model.UserPref
import com.garlano.user.activities.UserHomeActivity

import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {
    /**
     * Set in onBackPressed so that the delayed runnable, which still runs after the user leaves,
     * does not open another screen.
     */
    private var isBackPressed: Boolean = false
    private val DELAY: Long = 2000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val handler = Handler()
        handler.postDelayed(Runnable {
            if (!isBackPressed) {
                goAhead()
            }
        }, DELAY)
    }

    private fun goAhead() {
        val number = UserPref.mobileNumber
        // A null or empty number goes to login; otherwise a userType of "Standard" in any letter
        // case picks the user home and every other value the admin home.
        if (number.isNullOrEmpty()) {
            startActivity<LoginActivity>()
        } else {
            if (UserPref.userType.equals("Standard", true))
                startActivity<UserHomeActivity>()
            else
                startActivity<AdminHomeActivity>()
        }
        finish()
    }

    override fun onBackPressed() {
        isBackPressed = true
        super.onBackPressed()
    }
}
