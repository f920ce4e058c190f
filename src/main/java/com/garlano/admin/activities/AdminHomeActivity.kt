/*
 * Shows an admin today's deliveries, fetched from a REST repository on a background thread and
 * listed in a RecyclerView, with a navigation drawer and toolbar actions that open other screens.
 * A successful fetch fills todaySubscriptions, sorted by customer name, and copies it into
 * todayFilteredSubscriptions, which is the list the adapter displays. The morning and evening menu
 * filters rebuild only the filtered list from the full one. Pending requests are held in a
 * CompositeDisposable that is cleared when the activity is destroyed.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.activities.ChangePasswordActivity
import com.garlano.activities.LoginActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.activities.SelectNotificationDateActivity
import com.garlano.activities.ViewComplaintsActivity
import com.garlano.admin.adapters.TodaySubscriptionAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.GetTodaySubscriptionResponse
import com.garlano.model.TodaySubscription
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_admin_home.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class AdminHomeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created in setRecyclerAdapter and null until then, so every notify goes through a ?. call.
     */
    var todaySubscriptionAdapter: TodaySubscriptionAdapter? = null
    /**
     * Holds each request's subscription so onDestroy can dispose them all at once.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Full result of the last successful fetch. Filters read from it, and the today-quantity
     * screen receives it unfiltered.
     */
    var todaySubscriptions: MutableList<TodaySubscription> = mutableListOf()
    /**
     * This exact instance is handed to the adapter, so it is cleared and refilled in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    var todayFilteredSubscriptions: MutableList<TodaySubscription> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_home)
        setSupportActionBar(toolbar)
        // The title goes into a TextView inside the toolbar layout.
        toolbar.let {
            val textView = it.findViewById<TextView>(R.id.txtTitle)
            textView.text = getString(R.string.today_delivery)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The menu icon replaces the up arrow, and taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
        setupDrawer()


        actionManageUser.setOnClickListener(this)
        actionMilkPlan.setOnClickListener(this)
        actionDeliveryLocation.setOnClickListener(this)

        // The adapter must exist before the first fetch so the response handler has something to
        // notify.
        setRecyclerAdapter()

        // The first load shows the progress dialog. Pull-to-refresh passes true so the swipe
        // spinner is used instead.
        callGetTodaySubscriptions(false)

        swipeRefreshDelivery.setOnRefreshListener {
            callGetTodaySubscriptions(true)
        }

    }

    private fun setupDrawer() {
        // Index 0 is the first header view of the navigation view.
        val navigationMenuHeader = navMenuView.getHeaderView(0)
        navigationMenuHeader.findViewById<TextView>(R.id.txtName).text = UserPref.name

        navigationMenuHeader.findViewById<TextView>(R.id.txtMobile).text = UserPref.mobileNumber


        val actionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer)

        drawerLayout.addDrawerListener(actionBarDrawerToggle)

        // Makes the toggle's indicator match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()
        navMenuView.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            navigateToScreens(menuItem.itemId)
            drawerLayout.closeDrawers()
            // Returning true tells the navigation view the selection was handled.
            true
        }
    }

    private fun navigateToScreens(menuItemId: Int) {
        when (menuItemId) {

            R.id.navTodayQuantity -> {

                // Passes the full list, even when a morning or evening filter is active.
                startActivity(intentFor<TodayMilkQuantityActivity>("today_subscription" to todaySubscriptions))
            }
            R.id.navViewSubscription -> {
                startActivity<SelectSubscriptionDateActivity>()

            }
            R.id.navViewReport -> {
                startActivity<ReportActivity>()
            }
            R.id.navViewComplaints -> {
                startActivity<ViewComplaintsActivity>()
            }
            R.id.navNotifications -> {
                startActivity<SelectNotificationDateActivity>()
            }
            R.id.navChangePassword -> {
                startActivity<ChangePasswordActivity>()
            }
            // The play_store_link string is formatted with this app's package name and offered
            // through a chooser titled "Share via".
            R.id.navShareApp -> share(
                    getString(R.string.play_store_link, applicationContext.packageName),
                    "Share via")
            // Stored user data is cleared, login is opened, and this activity finishes so Back
            // does not return to it.
            R.id.navLogout -> {
                UserPref.clear()
                startActivity<LoginActivity>()
                finish()
            }

        }
    }

    private fun setRecyclerAdapter() {
        todaySubscriptionAdapter = TodaySubscriptionAdapter(this@AdminHomeActivity, todayFilteredSubscriptions)
        recyclerDelivery.layoutManager =
                LinearLayoutManager(this@AdminHomeActivity)
        recyclerDelivery.addItemDecoration(SimpleDividerItemDecoration(this@AdminHomeActivity))
        recyclerDelivery.adapter = todaySubscriptionAdapter

    }

    /**
     * isRefreshing decides which indicator is shown here, and both the success and error callbacks
     * hide that same one. On error the stack trace is printed and the lists stay as they were.
     */
    private fun callGetTodaySubscriptions(isRefreshing: Boolean) {
        if (isRefreshing) {
            swipeRefreshDelivery.isRefreshing = isRefreshing
        } else {
            MyProgressHelper.start(this@AdminHomeActivity)
        }
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        // Requests today's subscriptions for the stored mobile number. Work runs on the io
        // scheduler and results arrive on the main thread, where views can be updated.
        compositeDisposable.add(repository.getTodaySubscriptions(UserPref.mobileNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    run {
                        if (isRefreshing) {
                            swipeRefreshDelivery.isRefreshing = false
                        } else {
                            MyProgressHelper.stop()
                        }
                        processTodaySubscriptionResponse(response)
                    }
                }, { e ->
                    run {
                        e.printStackTrace()
                        if (isRefreshing) {
                            swipeRefreshDelivery.isRefreshing = false
                        } else {
                            MyProgressHelper.stop()
                        }
                    }
                }))
    }

    private fun processTodaySubscriptionResponse(subscriptionResponse: GetTodaySubscriptionResponse?) {

        // Only a SUCCESS code replaces the data. Any other code shows the response message as a
        // toast and leaves both lists untouched.
        if (subscriptionResponse != null && subscriptionResponse.code == ApiConstants.SUCCESS) {
            todaySubscriptions.clear()
            todayFilteredSubscriptions.clear()
            // Sorted by customerName, so entries named "B" and "A" come out as A, B. A null
            // subscription field leaves both lists empty.
            subscriptionResponse.subscription?.let { todaySubscriptions.addAll(it.sortedBy { it.customerName }) }
            // Reloading drops any active filter: after a pull-to-refresh, every entry is shown
            // again.
            todayFilteredSubscriptions.addAll(todaySubscriptions)
            todaySubscriptionAdapter?.notifyDataSetChanged()

            // The message is hidden first and shown again only when nothing remains to display.
            txtNoDeliverableToday.visibility = View.GONE
            if (todayFilteredSubscriptions.isEmpty())
                txtNoDeliverableToday.visibility = View.VISIBLE
        } else {
            Toast.makeText(this@AdminHomeActivity, subscriptionResponse!!.message,
                    Toast.LENGTH_SHORT).show()
        }

    }

    private fun processFilter(filter: String) {

        todayFilteredSubscriptions.clear()
        // Always filters the full list, so switching from morning to evening works. Matching
        // ignores case, so a slot stored as "MORNING" matches a resource text of "Morning".
        todayFilteredSubscriptions.addAll(todaySubscriptions.filter { it.preferredTimeSlot.equals(filter, true) })
        todaySubscriptionAdapter?.notifyDataSetChanged()

        txtNoDeliverableToday.visibility = View.GONE
        if (todayFilteredSubscriptions.isEmpty())
            txtNoDeliverableToday.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.admin_menu, menu)
        return true
    }

    /**
     * Handles clicks for the three action views registered in onCreate.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.actionManageUser -> {
                startActivity<ManageUsersActivity>()
            }
            R.id.actionMilkPlan -> {
                startActivity<MilkPlanActivity>()
            }
            R.id.actionDeliveryLocation -> {
                startActivity<DeliveryLocationsActivity>()
            }

        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home button is the drawer icon set in onCreate, and pressing it toggles the
            // drawer.
            android.R.id.home -> openMenu()

            R.id.actionMorning -> processFilter(getString(R.string.morning))

            R.id.actionEvening -> processFilter(getString(R.string.evening))
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openMenu() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT)
        } else {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
    }

    override fun onDestroy() {

        // Disposes outstanding requests so their callbacks do not touch views after the activity
        // is gone.
        compositeDisposable.clear()

        super.onDestroy()
    }
}
