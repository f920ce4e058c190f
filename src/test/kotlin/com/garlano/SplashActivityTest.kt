/*
 * Checks where the splash screen sends the user. With nothing stored it opens login, and with a
 * mobile number and user type in UserPref it opens the standard or admin home. Each call to opened
 * launches a fresh splash, so the three checks run in order against the UserPref state as it
 * changes.
 */
package com.garlano

import com.garlano.activities.LoginActivity
import com.garlano.activities.SplashActivity
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.model.UserPref
import com.garlano.user.activities.UserHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The splash opens the screen that fits the stored user. */
@RunWith(AppTestRunner::class)
class SplashActivityTest {

    private fun opened(): String {
        val splash = launch(SplashActivity::class.java)
        val next = nextStarted(splash).component!!.className
        // Whichever screen comes next, the splash must be finishing once it has handed off.
        assertTrue(splash.isFinishing)
        return next
    }

    @Test
    fun opensLoginWithoutUserAndHomeByUserType() {
        assertEquals(LoginActivity::class.java.name, opened())

        // With a mobile number stored, the user type picks the home: Standard gives
        // UserHomeActivity and Admin gives AdminHomeActivity.
        UserPref.mobileNumber = "9000000002"
        UserPref.userType = "Standard"
        assertEquals(UserHomeActivity::class.java.name, opened())

        UserPref.userType = "Admin"
        assertEquals(AdminHomeActivity::class.java.name, opened())
    }
}
