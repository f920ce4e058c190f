/*
 * Checks the admin's user screens against the backend. ManageUsersActivity splits users into
 * Active and Inactive tabs of a ViewPager. AddUserActivity checks its fields in a fixed order and
 * loads its city and locality spinners from the server. ViewUserDetailActivity offers an SMS with
 * the new credentials and a way on to subscriptions. The page extension reaches a tab's
 * RecyclerView through the pager adapter, and names reads the user-name text of each row, giving
 * an empty list while a page is missing.
 */
package com.garlano

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.garlano.activities.MilkPlanActivity
import com.garlano.admin.activities.AddUserActivity
import com.garlano.admin.activities.ManageUsersActivity
import com.garlano.admin.activities.ViewUserDetailActivity
import com.garlano.admin.adapters.ManageUsersPagerAdapter
import com.garlano.model.LoginUpRequest
import com.garlano.model.User
import com.garlano.user.activities.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Users in Active / Inactive tabs, a user's profile, adding a user and its detail screen. */
@RunWith(AppTestRunner::class)
class ManageUsersTest {

    /**
     * getRegisteredFragment answers null for a tab whose fragment does not exist yet; the safe
     * calls and the nullable cast turn that into a null RecyclerView, which names() treats as zero
     * rows, so its inner !! is reached only when rows exist.
     */
    private fun ManageUsersActivity.page(position: Int) = (findViewById<ViewPager>(R.id.viewpagerUser).adapter as ManageUsersPagerAdapter)
            .getRegisteredFragment(position)?.view as RecyclerView?

    private fun RecyclerView?.names() = (0 until (this?.adapter?.itemCount ?: 0)).map { this!!.row(it).findViewById<TextView>(R.id.txtUserName).text.toString() }

    @Test
    fun activeAndInactiveTabsOpenProfile() {
        signInAdmin()
        val cow = addProduct("Cow", 50)
        // Mobiles 9100000000 to 9100000003 go to Zara, Amit, Yash and Bina, in that order.
        listOf("Zara", "Amit", "Yash", "Bina").forEachIndexed { i, name -> signUp("910000000$i", name) }
        buy("9100000000", cow, 1f, 2)
        buy("9100000001", cow, 1f, 2)
        // Bina's subscription starts three days back, and the tabs below place her with Yash, who
        // buys nothing, in Inactive; Zara and Amit are the Active ones.
        buy("9100000003", cow, 1f, 1, start = dateString(-3))
        // The list goes only to a page already laid out; the answer can't come before that: the progress dialog shown
        // before the request holds it back (sync barrier) until the first frame, which lays out the pager too.
        val screen = launch(ManageUsersActivity::class.java)
        idleUntil { screen.page(0).names().isNotEmpty() }
        // Amit comes before Zara, which is not the order in which they signed up.
        assertEquals(listOf("Amit", "Zara"), screen.page(0).names())

        val tabs = screen.findViewById<TabLayout>(R.id.tabsUsers)
        // Selecting tab 1 makes the pager create the Inactive page; going back to tab 0 then
        // checks that the Active list survives the switch.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("Bina", "Yash"), screen.page(1).names())
        tabs.getTabAt(0)!!.select()
        assertEquals(listOf("Amit", "Zara"), screen.page(0).names())

        // Row 0 is Amit, so the profile intent must carry his user, mobile 9100000001, under
        // user_detail.
        screen.page(0)!!.row(0).findViewById<View>(R.id.rlUser).performClick()
        val profile = shadowOf(screen).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("9100000001", profile.getParcelableExtra<User>("user_detail")!!.mobileNumber)
    }

    @Test
    fun addUserChecksFieldsStoresItAndOpensDetail() {
        signInAdmin()
        addCity("Pune", "Wakad", "Baner")
        val users = launch(ManageUsersActivity::class.java)
        users.findViewById<View>(R.id.actionAddUser).performClick()
        val add = launch(AddUserActivity::class.java, shadowOf(users).nextStartedActivity)
        val city = add.findViewById<Spinner>(R.id.spinnerSelectCity)
        val locality = add.findViewById<Spinner>(R.id.spinnerSelectLocality)
        // A count of 2 means the prompt plus the one city, Pune, so the city request has finished
        // before any submit.
        idleUntil { city.adapter?.count == 2 }
        // Each step fills one more field and expects the next refusal, which pins the order of the
        // checks: name, mobile, address, city, locality.
        assertEquals(add.getString(R.string.please_enter_full_name), add.submitToast())
        add.findViewById<EditText>(R.id.edtFullName).setText("Neha")
        assertEquals(add.getString(R.string.please_enter_mobile), add.submitToast())
        add.findViewById<EditText>(R.id.edtMobile).setText("9100000009")
        assertEquals(add.getString(R.string.please_enter_address), add.submitToast())
        add.findViewById<EditText>(R.id.edtFullAddress).setText("12 Main Rd")
        assertEquals(add.getString(R.string.please_select_city), add.submitToast())
        city.setSelection(1)
        // Choosing Pune loads its localities: the prompt plus Wakad and Baner give 3, so position
        // 2 below is Baner.
        idleUntil { locality.adapter.count == 3 }
        assertEquals(add.getString(R.string.please_select_locality), add.submitToast())
        locality.setSelection(2)
        add.findViewById<View>(R.id.btnSubmit).performClick()

        val detail = nextStarted(add)
        assertEquals(ViewUserDetailActivity::class.java.name, detail.component!!.className)
        // Logging in with the mobile as the password shows the new user was stored with the mobile
        // as its first password, along with the chosen locality and city.
        val stored = api.login(LoginUpRequest("9100000009", "9100000009")).blockingFirst().user
        assertEquals("Neha 12 Main Rd Baner Pune", stored.run { "$name $address $localityName $cityName" })

        val view = launch(ViewUserDetailActivity::class.java, detail)
        view.findViewById<View>(R.id.imgMessage).performClick()
        val sms = shadowOf(view).nextStartedActivity
        assertEquals("smsto:9100000009", sms.dataString)
        // The SMS body carries the mobile twice, once as the login and once as the password.
        assertEquals(view.getString(R.string.your_account_has_been_created, "9100000009", "9100000009"), sms.getStringExtra("sms_body"))
        view.findViewById<View>(R.id.btnAddSubscription).performClick()
        val plans = shadowOf(view).nextStartedActivity
        assertEquals(MilkPlanActivity::class.java.name, plans.component!!.className)
        assertEquals("9100000009", plans.getParcelableExtra<User>("user_detail")!!.mobileNumber)
    }

    @Test
    fun addUserWithoutCityListAsksForACity() {
        // The city list never arrives here, and the wait for the progress dialog to close ensures
        // that failed request is over before the fields are filled.
        val add = withBackend { launch(AddUserActivity::class.java).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } } }
        mapOf(R.id.edtFullName to "Neha", R.id.edtMobile to "9100000009", R.id.edtFullAddress to "12 Main Rd")
                .forEach { (id, text) -> add.findViewById<EditText>(id).setText(text) }
        add.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(add.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast())
    }
}
