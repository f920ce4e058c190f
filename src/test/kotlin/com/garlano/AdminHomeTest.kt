/*
 * Checks the admin's home screen of today's deliveries and the screen of today's net quantity per
 * product and time slot, driving both through Robolectric against the test server. The first test
 * starts from an empty server, adds two customers' plans, pulls to refresh, filters by slot, marks
 * a delivery done, calls a customer and walks every toolbar button and drawer item. The second
 * adds three plans across two products and two slots, opens the quantity screen from the drawer
 * and reads its rows. Each step waits with idleUntil for the screen's asynchronous load before it
 * asserts.
 */
package com.garlano

import android.Manifest
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garlano.activities.ChangePasswordActivity
import com.garlano.activities.LoginActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.activities.SelectNotificationDateActivity
import com.garlano.activities.ViewComplaintsActivity
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.admin.activities.DeliveryLocationsActivity
import com.garlano.admin.activities.ManageUsersActivity
import com.garlano.admin.activities.ReportActivity
import com.garlano.admin.activities.SelectSubscriptionDateActivity
import com.garlano.admin.activities.TodayMilkQuantityActivity
import com.garlano.model.UserPref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Admin home (today's deliveries) and today's net quantity. */
@RunWith(AppTestRunner::class)
class AdminHomeTest {

    /**
     * Reads the text of the view with this id from every adapter position, in adapter order, so an
     * assertion sees the rows as the list holds them rather than only the ones laid out.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun todaysDeliveriesFilterRefreshDeliverCallAndDrawer() {
        val admin = signInAdmin()
        val home = launch(AdminHomeActivity::class.java)
        val list = home.findViewById<RecyclerView>(R.id.recyclerDelivery)
        // With nothing bought yet, the empty-state message is what shows the first load has
        // finished.
        idleUntil { home.findViewById<View>(R.id.txtNoDeliverableToday).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)

        // Zara takes the evening slot and Amit the default slot, which the morning filter below
        // shows as morning.
        val cow = addProduct("Cow", 50)
        signUp("9100000001", "Zara"); signUp("9100000002", "Amit")
        val zara = buy("9100000001", cow, 1f, 2, time = "Evening")
        buy("9100000002", cow, 0.5f, 2)
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshDelivery)
        // A pull ends in the widget calling its listener once its spinner animation ends, which Robolectric doesn't run.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits for both rows and for the spinner flag to drop, so the empty-state view has been
        // updated too.
        idleUntil { list.adapter!!.itemCount == 2 && !swipe.isRefreshing }
        assertEquals(View.GONE, home.findViewById<View>(R.id.txtNoDeliverableToday).visibility)
        // Amit comes first even though Zara bought first.
        assertEquals(listOf("Amit", "Zara"), list.texts(R.id.txtCustomerName))

        home.onOptionsItemSelected(RoboMenuItem(R.id.actionMorning))
        assertEquals(listOf("Amit"), list.texts(R.id.txtCustomerName))
        home.onOptionsItemSelected(RoboMenuItem(R.id.actionEvening))
        assertEquals(listOf("Zara"), list.texts(R.id.txtCustomerName))

        // After the evening filter, row 0 is Zara, so her plan is the one marked.
        list.row(0).findViewById<View>(R.id.btnDelivered).performClick()
        idleUntil { !list.row(0).findViewById<View>(R.id.btnDelivered).isEnabled }
        // A delivered row's button is disabled and given the grey background.
        assertEquals(R.drawable.grey_rounded_button, shadowOf(list.row(0).findViewById<View>(R.id.btnDelivered).background).createdFromResId)
        // The server records the first day of Zara's plan as Delivered.
        assertEquals("Delivered", api.getUserSubscriptionDates(zara.subscriptionId.toString()).blockingFirst().subscription!![0].status)

        // Granted before the click so the number starts a call instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        list.row(0).findViewById<View>(R.id.txtMobileNumber).performClick()
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:9100000001", call.action to call.dataString)

        // Each toolbar button must start its own screen; mapOf keeps this order, so every
        // nextStartedActivity read takes the activity that click started.
        mapOf(R.id.actionManageUser to ManageUsersActivity::class.java, R.id.actionMilkPlan to MilkPlanActivity::class.java,
                R.id.actionDeliveryLocation to DeliveryLocationsActivity::class.java).forEach { (button, screen) ->
            home.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        val nav = home.findViewById<NavigationView>(R.id.navMenuView)
        assertEquals(admin.name, nav.getHeaderView(0).findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals(ADMIN_MOBILE, nav.getHeaderView(0).findViewById<TextView>(R.id.txtMobile).text.toString())
        // Logout is last in this insertion-ordered map because it clears the stored user that the
        // header and the items above rely on; share has no target screen, only a chooser.
        mapOf(R.id.navTodayQuantity to TodayMilkQuantityActivity::class.java, R.id.navViewSubscription to SelectSubscriptionDateActivity::class.java,
                R.id.navViewReport to ReportActivity::class.java, R.id.navViewComplaints to ViewComplaintsActivity::class.java,
                R.id.navNotifications to SelectNotificationDateActivity::class.java, R.id.navChangePassword to ChangePasswordActivity::class.java,
                R.id.navShareApp to null, R.id.navLogout to LoginActivity::class.java).forEach { (item, screen) ->
            nav.menu.performIdentifierAction(item, 0)
            val next = shadowOf(home).nextStartedActivity
            if (screen == null) assertEquals(Intent.ACTION_CHOOSER, next.action) else assertEquals(screen.name, next.component!!.className)
        }
        // Logout leaves the stored mobile number empty.
        assertEquals("", UserPref.mobileNumber)
    }

    @Test
    fun netQuantityPerProductAndSlot() {
        signInAdmin()
        val cow = addProduct("Cow", 50)
        val buffalo = addProduct("Buffalo", 60)
        listOf("9100000001", "9100000002", "9100000003").forEach { signUp(it) }
        buy("9100000001", cow, 1f, 2)
        buy("9100000002", cow, 0.5f, 2)
        buy("9100000003", buffalo, 2f, 2, time = "Evening")
        val home = launch(AdminHomeActivity::class.java)
        // Waiting for all three deliveries means the data is on the server before the quantity
        // screen is opened.
        idleUntil { home.findViewById<RecyclerView>(R.id.recyclerDelivery).adapter!!.itemCount == 3 }
        home.findViewById<NavigationView>(R.id.navMenuView).menu.performIdentifierAction(R.id.navTodayQuantity, 0)

        val net = launch(TodayMilkQuantityActivity::class.java, shadowOf(home).nextStartedActivity)
        val list = net.findViewById<RecyclerView>(R.id.recyclerNetQuantity)
        idleUntil { list.adapter != null }
        // A row is either a slot heading or a product line; mapNotNull drops ids a row lacks, so a
        // heading yields one text and a product line three.
        val rows = (0 until list.adapter!!.itemCount).map { list.row(it) }.map { row ->
            listOf(R.id.txtHeading, R.id.txtMilkName, R.id.txtMilkTotalQuantity, R.id.txtMilkTotalPrice)
                    .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }.joinToString(" | ")
        }
        // Morning: Cow 1 + 0.5 = 1.5 ltr at 50 gives Rs. 75.00. Evening: Buffalo 2 ltr at 60 gives
        // Rs. 120.00.
        assertEquals(listOf("Morning", "Cow | 1.5 ltr | Rs. 75.00", "Evening", "Buffalo | 2.0 ltr | Rs. 120.00"), rows)
    }
}
