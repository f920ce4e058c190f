/*
 * Tests SignUpActivity against the backend. Its city spinner is filled from the server with a
 * prompt first, and choosing a city fills the locality spinner. Submit checks each field in a
 * fixed order, each with its own toast. A valid form stores the user on the server and in
 * UserPref, opens UserHomeActivity in a new task and starts push registration. The small
 * extensions look views up by id on every call, and select waits for the spinner to report its new
 * position.
 */
package com.garlano

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.garlano.firebase.FirebaseRegistrationIntentService
import com.garlano.model.City
import com.garlano.model.LoginUpRequest
import com.garlano.model.UserPref
import com.garlano.user.activities.SignUpActivity
import com.garlano.user.activities.UserHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sign up fills its spinners from the server's cities, checks its fields and opens the customer home. */
@RunWith(AppTestRunner::class)
class SignUpActivityTest {

    private fun SignUpActivity.spinner(id: Int) = findViewById<Spinner>(id)
    /**
     * Items are read raw: the city spinner holds City objects and the locality spinner plain
     * strings, as the two asserts show.
     */
    private fun SignUpActivity.items(id: Int) = (0 until spinner(id).adapter.count).map { spinner(id).adapter.getItem(it) }
    private fun SignUpActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun SignUpActivity.select(id: Int, position: Int) {
        spinner(id).setSelection(position)
        // A selection is applied on a later looper pass, so without this wait a submit could still
        // see the old position.
        idleUntil { spinner(id).selectedItemPosition == position }
    }

    @Test
    fun signUpWithServerCityAndLocalityOpensUserHome() {
        addCity("Pune", "Baner", "Aundh")
        addCity("Mumbai", "Andheri")
        val signUp = launch(SignUpActivity::class.java)
        idleUntil { signUp.spinner(R.id.spinnerSelectCity).adapter?.count == 3 }
        // Mumbai comes before Pune even though Pune was added first, and the prompt at position 0
        // is a City as well.
        assertEquals(listOf(signUp.getString(R.string.select_city), "Mumbai", "Pune"),
                signUp.items(R.id.spinnerSelectCity).map { (it as City).cityName })

        signUp.select(R.id.spinnerSelectCity, 2)
        idleUntil { signUp.spinner(R.id.spinnerSelectLocality).adapter.count == 3 }
        // Localities keep the order they were added in, Baner before Aundh.
        assertEquals(listOf(signUp.getString(R.string.select_locality), "Baner", "Aundh"), signUp.items(R.id.spinnerSelectLocality))
        signUp.select(R.id.spinnerSelectLocality, 2)

        signUp.type(R.id.edtFullName, "Asha")
        signUp.type(R.id.edtMobile, "9000000002")
        signUp.type(R.id.edtPassword, "pass1")
        signUp.type(R.id.edtConfirmPassword, "pass1")
        signUp.type(R.id.edtFullAddress, "12 Hill Road")
        signUp.findViewById<View>(R.id.btnSubmit).performClick()

        val home = nextStarted(signUp)
        assertEquals(UserHomeActivity::class.java.name, home.component!!.className)
        // Only the NEW_TASK bit is compared, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // A self sign-up is stored with the type "Standard", against the "Admin" of the login
        // test.
        assertEquals(listOf("9000000002", "Asha", "Standard", "Pune", "Aundh"),
                UserPref.run { listOf(mobileNumber, name, userType, cityName, localityName) })
        assertEquals(FirebaseRegistrationIntentService::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        // Logging in with the chosen password proves the server stored the account, not just the
        // local preferences.
        val stored = api.login(LoginUpRequest("9000000002", "pass1")).blockingFirst()
        assertEquals(200, stored.code)
        assertEquals("12 Hill Road", stored.user.address)
    }

    @Test
    fun fieldsAreCheckedInOrderWithTheirToasts() {
        addCity("Pune", "Baner")
        val signUp = launch(SignUpActivity::class.java)
        idleUntil { signUp.spinner(R.id.spinnerSelectCity).adapter?.count == 2 }
        // Each call submits the current form and expects exactly this toast; filling one field
        // between calls shows the order of the checks.
        fun refused(message: Int) {
            signUp.findViewById<View>(R.id.btnSubmit).performClick()
            assertEquals(signUp.getString(message), ShadowToast.getTextOfLatestToast())
        }

        refused(R.string.please_enter_full_name)
        signUp.type(R.id.edtFullName, "Asha")
        refused(R.string.please_enter_mobile)
        signUp.type(R.id.edtMobile, "9000000002")
        refused(R.string.please_enter_password)
        signUp.type(R.id.edtPassword, "pass1")
        signUp.type(R.id.edtConfirmPassword, "pass2")
        refused(R.string.password_and_confirm_password_are_not_same)
        // " pass1 " now passes the match against "pass1", because the next refusal is the address,
        // so surrounding spaces are ignored.
        signUp.type(R.id.edtConfirmPassword, " pass1 ")
        refused(R.string.please_enter_address)
        signUp.type(R.id.edtFullAddress, "12 Hill Road")
        refused(R.string.please_select_city)
        signUp.select(R.id.spinnerSelectCity, 1)
        // Position 1 is Pune, but its locality is left on the prompt.
        refused(R.string.please_select_locality)

        assertNull(shadowOf(signUp).nextStartedActivity)
        // A code other than 200 shows that none of the refused submits created the account.
        assertNotEquals(200, api.login(LoginUpRequest("9000000002", "pass1")).blockingFirst().code)
    }

    @Test
    fun submitWithoutCityListAsksForCity() {
        // The city list never loads here, so even with every text field filled the form must stop
        // at the city check.
        val signUp = withBackend { launch(SignUpActivity::class.java).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } } }
        mapOf(R.id.edtFullName to "Asha", R.id.edtMobile to "9000000002", R.id.edtPassword to "pass1",
                R.id.edtConfirmPassword to "pass1", R.id.edtFullAddress to "12 Hill Road").forEach { (id, text) -> signUp.type(id, text) }
        signUp.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(signUp.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast())
    }
}
