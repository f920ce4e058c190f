/*
 * Drives the payment history, change-password and profile screens under Robolectric, then checks
 * both what the screen shows and what the shared api returns afterwards. Each test creates
 * customers through shared helpers, signs in as a customer or the admin, launches an activity and
 * waits with idleUntil for asynchronous replies before asserting. Several checks read state back
 * from the service, so a pass means the change reached the server, not just the screen.
 */
package com.garlano

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.garlano.activities.ChangePasswordActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.model.LoginUpRequest
import com.garlano.model.User
import com.garlano.model.UserPref
import com.garlano.user.activities.PaymentHistoryActivity
import com.garlano.user.activities.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Payment history, change password, profile. */
@RunWith(AppTestRunner::class)
class AccountTest {


    /**
     * Logs in directly through the API and blocks for the reply, to see which password the server
     * now accepts without touching the UI.
     */
    private fun login(mobile: String, password: String) = api.login(LoginUpRequest(mobile, password)).blockingFirst()

    @Test
    fun paymentHistoryListsOwnPaymentsNewestFirst() {
        // Two customers buy the same product, so the history must filter by the signed-in number;
        // the purchase by 9100000002 must not appear.
        val cow = addProduct("Cow milk", 50)
        signIn(signUp("9100000001"))
        signUp("9100000002")
        buy("9100000001", cow, 1f, 3)
        buy("9100000002", cow, 1f, 3)
        // Bought last, so it must come first; its expected amount of 600.0 equals rate 60 × 2 × 5
        // from this buy.
        buy("9100000001", addProduct("Buffalo milk", 60), 2f, 5)
        val history = launch(PaymentHistoryActivity::class.java)
        val recycler = history.findViewById<RecyclerView>(R.id.recyclerPayments)
        // The list fills after the asynchronous fetch, so the count is only read once it is above
        // zero.
        idleUntil { recycler.adapter!!.itemCount > 0 }
        assertEquals(2, recycler.adapter!!.itemCount)
        val rows = (0..1).map { recycler.row(it) }
        assertEquals(listOf("Buffalo milk", "Cow milk"), rows.map { it.findViewById<TextView>(R.id.txtProductName).text.toString() })
        assertEquals("Amount: 600.0", rows[0].findViewById<TextView>(R.id.txtAmount).text.toString())
    }

    private fun submitPasswords(screen: ChangePasswordActivity, old: String, new: String, confirm: String) {
        screen.findViewById<EditText>(R.id.edtOlPassword).setText(old)
        screen.findViewById<EditText>(R.id.edtNewPassword).setText(new)
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText(confirm)
        screen.findViewById<View>(R.id.btnSubmit).performClick()
    }

    @Test
    fun changePasswordThenLogInWithIt() {
        signIn(signUp("9100000001"))
        val screen = launch(ChangePasswordActivity::class.java)
        // The mobile number serves as the old password here, the same password the other tests log
        // in with successfully.
        submitPasswords(screen, "9100000001", "fresh-milk", "fresh-milk")
        idleUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.your_password_has_been_changed_successfully), ShadowToast.getTextOfLatestToast())
        // The server now accepts only the new password: 200 for it and 400 for the old one.
        assertEquals(200, login("9100000001", "fresh-milk").code)
        assertEquals(400, login("9100000001", "9100000001").code)
    }

    @Test
    fun changePasswordChecksInOrderAndShowsServerMessage() {
        signIn(signUp("9100000001"))
        val screen = launch(ChangePasswordActivity::class.java)
        // Each submission breaks one rule that the previous submission passed, so the toasts show
        // the checks run old, then new, then match.
        submitPasswords(screen, "", "fresh-milk", "fresh-milk")
        assertEquals(screen.getString(R.string.please_enter_old_password), ShadowToast.getTextOfLatestToast())
        // A single space counts as no new password, so the value is trimmed before the empty
        // check.
        submitPasswords(screen, "9100000001", " ", "")
        assertEquals(screen.getString(R.string.please_enter_new_password), ShadowToast.getTextOfLatestToast())
        submitPasswords(screen, "9100000001", "fresh-milk", "fresh-mlk")
        assertEquals(screen.getString(R.string.password_and_confirm_password_are_not_same), ShadowToast.getTextOfLatestToast())
        // All local checks pass, so the request goes out; the server's own message is shown
        // verbatim and the password stays as it was.
        submitPasswords(screen, "wrong", "fresh-milk", "fresh-milk")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Old password is incorrect" }
        assertFalse(screen.isFinishing)
        assertEquals(200, login("9100000001", "9100000001").code)
    }

    @Test
    fun customerUpdatesAddress() {
        signIn(signUp("9100000001"))
        // Launched without a user_detail extra, the profile edits the signed-in customer, both in
        // UserPref and on the server.
        val profile = launch(UserProfileActivity::class.java, Intent(RuntimeEnvironment.getApplication(), UserProfileActivity::class.java))
        profile.findViewById<EditText>(R.id.edtFullAddress).setText("12 River Road")
        profile.findViewById<View>(R.id.btnUpdate).performClick()
        idleUntil { profile.isFinishing }
        assertEquals(profile.getString(R.string.profile_updated_successfully), ShadowToast.getTextOfLatestToast())
        assertEquals("12 River Road", UserPref.address)
        assertEquals("12 River Road", login("9100000001", "9100000001").user.address)
    }

    /**
     * Passing a User as user_detail opens the profile for that user rather than the signed-in one.
     */
    private fun openProfile(user: User): UserProfileActivity = launch(UserProfileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UserProfileActivity::class.java).putExtra("user_detail", user))

    @Test
    fun adminEditsUserAndAddsSubscription() {
        addCity("Pune", "Baner")
        // Two cities with one and two localities let the test switch city and check that the
        // locality list refills.
        addCity("Mumbai", "Andheri", "Bandra")
        signUp("9100000001")
        buy("9100000001", addProduct("Cow milk", 50), 1f, 5)
        signInAdmin()
        // single() fails the test unless exactly one user is listed.
        val user = api.getUsers().blockingFirst().users.single()

        val profile = openProfile(user)
        val plan = profile.findViewById<TextView>(R.id.txtUserSubscribedPlan)
        val city = profile.findViewById<Spinner>(R.id.spinnerSelectCity)
        val locality = profile.findViewById<Spinner>(R.id.spinnerSelectLocality)
        // True once neither spinner has a layout pending, so a selection made earlier has been
        // applied before the next step.
        val settled = { !city.isLayoutRequested && !locality.isLayoutRequested }
        idleUntil { plan.text == "Subscribed Milk: Cow milk" && city.selectedItemPosition == 2 && settled() }
        city.setSelection(1)
        // Mumbai has two localities, so a count of three means its list has loaded with one entry
        // more than its localities, and position 2 becomes Bandra.
        idleUntil { locality.adapter.count == 3 && settled() }
        locality.setSelection(2)
        profile.findViewById<EditText>(R.id.edtFullAddress).setText("4 Hill Road")
        profile.findViewById<EditText>(R.id.edtDeliveryBoy).setText("Sunil")
        profile.findViewById<View>(R.id.btnUpdate).performClick()
        idleUntil { profile.isFinishing }
        val stored = api.getUsers().blockingFirst().users.single()
        // The update must reach the server: the city, locality, address and delivery person are
        // read back from getUsers.
        assertEquals(listOf("Mumbai", "Bandra", "4 Hill Road", "Sunil"),
                listOf(stored.cityName, stored.localityName, stored.address, stored.deliveryBoy))

        val again = openProfile(stored)
        // Add Subscription starts MilkPlanActivity carrying the same user, checked by class name
        // and mobile number.
        again.findViewById<View>(R.id.btnAddSubscription).performClick()
        val next = nextStarted(again)
        assertEquals(MilkPlanActivity::class.java.name, next.component!!.className)
        assertEquals("9100000001", next.getParcelableExtra<User>("user_detail")!!.mobileNumber)
    }

    @Test
    fun emptySubscriptionListOfAUserLeavesProfileWithoutError() {
        signInAdmin()
        // Captures standard error so that an exception printed, not thrown, during the load can
        // still fail the test.
        val err = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(err, true))
        try {
            // A reply with code 200 and an empty subscription array, the case under test.
            withBackend("{\"code\":200,\"subscription\":[]}") {
                openProfile(User(mobileNumber = "9100000001")).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } }
            }
        } finally {
            // Restored in finally so later tests write to the real stream even if opening the
            // profile throws.
            System.setErr(stderr)
        }
        assertFalse(err.toString(), err.toString().contains("IndexOutOfBounds"))
    }

    @Test
    fun adminUpdateWithoutCityListAsksForCity() {
        signInAdmin()
        // Waits until the loading dialog closes, so the click below meets a screen that has
        // finished loading.
        val profile = withBackend {
            openProfile(User(address = "4 Hill Road", mobileNumber = "9100000001")).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } }
        }
        profile.findViewById<View>(R.id.btnUpdate).performClick()
        // With no city chosen, the update stops at a local check and shows please_select_city.
        assertEquals(profile.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordErrorWithoutMessageToasts() {
        signIn(signUp("9100000001"))
        val screen = launch(ChangePasswordActivity::class.java)
        // A code 500 reply with no message field must fall back to the generic
        // something_went_wrong text and leave the screen open.
        withBackend("{\"code\":500}") {
            submitPasswords(screen, "9100000001", "fresh-milk", "fresh-milk")
            idleUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.something_went_wrong) }
        }
        assertFalse(screen.isFinishing)
    }
}
