/*
 * Shows a user's subscriptions: a spinner picks one, and a month calendar marks its days by
 * delivery status, while a drawer and a buy button open other screens. On create, the subscription
 * list is fetched for the stored mobile number and sorted by end date. The list is bound to the
 * spinner, and the first entry's dates are fetched and drawn as decorators. A new spinner pick
 * fetches that entry's dates, and tapping a marked day opens an edit screen. An OK result from
 * editing or vacations reloads everything. Requests run on an IO thread and report on the main
 * thread.
 */
package com.garlano.user.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepository
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.activities.ChangePasswordActivity
import com.garlano.activities.LoginActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.activities.SelectNotificationDateActivity
import com.garlano.activities.ViewComplaintsActivity
import com.garlano.apis.ApiConstants
import com.garlano.constants.AppConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.GetCurrentSubscriptionResponse
import com.garlano.model.GetUserSubscriptionDatesResponse
import com.garlano.model.Subscription
import com.garlano.model.SubscriptionItem
import com.garlano.model.UserPref
import com.garlano.user.adapters.SubscribedPlanAdapter
import com.garlano.user.helper.EventDecorator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_user_home.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Acts as its own click listener for the buy button and drawer header, and as the calendar's date
 * listener.
 */
class UserHomeActivity : AppCompatActivity(), View.OnClickListener, OnDateSelectedListener {

    /**
     * Years allowed on each side of today when limiting the calendar's range.
     */
    private val yearDifference = 2
    /**
     * Holds every pending request so onDestroy can drop them together and no callback touches
     * views after the screen is gone.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Must stay in the same order as the spinner adapter, because the spinner position is used
     * directly as an index here.
     */
    var subscriptions: MutableList<Subscription> = mutableListOf()
    /**
     * The subscription whose dates are on the calendar; it is passed to the vacation, profile and
     * update screens, and is null before the first list arrives.
     */
    var selectSubscription: Subscription? = null
    /**
     * Items last drawn on the calendar; onDateSelected searches them to find the tapped day, so
     * they are replaced on each redraw, including with null after a failed fetch.
     */
    var subscriptionItems: List<SubscriptionItem>? = null
    private val onProductSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        // Can fire for a user pick and also when a new adapter is bound.
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            // refresh calendar
            if (selectSubscription != subscriptions[position]) {
                // Only a different subscription triggers a fetch: processGetSubscriptionResponse
                // sets index 0 itself, so a later report of position 0 finds the same object and
                // makes no second request.
                selectSubscription = subscriptions[position]
                // True makes this fetch start the progress indicator itself, since no earlier
                // request is holding one open.
                callGetUserSubscriptionDates(true, selectSubscription)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_home)

        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.home)

        //Setup Action Bar
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)

        setupDrawer()

        actionBuySubscription.setOnClickListener(this)

        //Calendar Settings
        calendarSettings()

        //Get Subscriptions List
        callGetSubscription()

        // The subscription request is asynchronous and reports on the main thread, so no adapter
        // can be bound before this listener is attached.
        spinnerSubscribedProduct.onItemSelectedListener = onProductSelectedListener

    }

    /**
     * Selects today and limits browsing to yearDifference years before and after it, keeping the
     * same month and day.
     */
    private fun calendarSettings() {
        calendarView.setOnDateChangedListener(this)
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_ALL)

        val calendarInstance: Calendar = Calendar.getInstance()
        calendarView.setSelectedDate(calendarInstance.time)

        //Setup initial date range
        val minCalendarInstance: Calendar = Calendar.getInstance()
        // Calendar is lenient by default, so starting from 29 February, a target year that is not
        // a leap year rolls to 1 March.
        minCalendarInstance.set(calendarInstance.get(Calendar.YEAR) - yearDifference, calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DATE))

        val maxCalendarInstance: Calendar = Calendar.getInstance()
        maxCalendarInstance.set(calendarInstance.get(Calendar.YEAR) + yearDifference, calendarInstance.get(Calendar.MONTH), calendarInstance.get(Calendar.DATE))

        // The range edit only takes effect once commit runs.
        calendarView.state()
                .edit()
                .setMinimumDate(minCalendarInstance.time)
                .setMaximumDate(maxCalendarInstance.time)
                .commit()
    }

    /**
     * Rebuilds all status marks from scratch: old decorators are removed first, then each item
     * goes into one of three day lists by its status text, and each list becomes one decorator in
     * its own color.
     */
    private fun updateDatesOnCalendar(subscriptionItems: List<SubscriptionItem>?) {
        calendarView.invalidateDecorators()
        calendarView.removeDecorators()
        // Saved before drawing so a later tap on a day is matched against the same items that are
        // shown.
        this.subscriptionItems = subscriptionItems

        val deliveredCalendarDays = mutableListOf<CalendarDay>()
        val pendingScheduleCalendarDays = mutableListOf<CalendarDay>()
        val holidayCalendarDays = mutableListOf<CalendarDay>()

        // get subscription on Dates according to subscription status
        val deliveredSubscriptionList: List<SubscriptionItem>? = subscriptionItems?.filter { subscriptionItem -> subscriptionItem.status == "Delivered" }
        // Matching is exact and case-sensitive; an item with any other status gets no mark.
        val pendingSubscriptionList: List<SubscriptionItem>? = subscriptionItems?.filter { subscriptionItem -> subscriptionItem.status == "Scheduled" }
        val holidaySubscriptionList: List<SubscriptionItem>? = subscriptionItems?.filter { subscriptionItem -> subscriptionItem.status == "Vacation" }

        // A null list leaves all three day lists empty, so the calendar ends with no marks.
        // Example: two Delivered items and one Vacation item give lists of sizes 2, 0 and 1.
        deliveredSubscriptionList?.forEach { deliveredItem ->
            val calendarInstance: Calendar = SimpleDateFormatter.getCalendarDate(deliveredItem.date)
            val calendarDay: CalendarDay = CalendarDay.from(calendarInstance)
            deliveredCalendarDays.add(calendarDay)
        }

        pendingSubscriptionList?.forEach { pendingItem ->
            val calendarInstance: Calendar = SimpleDateFormatter.getCalendarDate(pendingItem.date)
            val calendarDay: CalendarDay = CalendarDay.from(calendarInstance)
            pendingScheduleCalendarDays.add(calendarDay)
        }

        holidaySubscriptionList?.forEach { holidayItem ->
            val calendarInstance: Calendar = SimpleDateFormatter.getCalendarDate(holidayItem.date)
            val calendarDay: CalendarDay = CalendarDay.from(calendarInstance)
            holidayCalendarDays.add(calendarDay)
        }

        // add dates to calendar
        calendarView.addDecorator(EventDecorator(Color.parseColor("#66BB6A"), deliveredCalendarDays))
        // Decorators are added even when their day list is empty; a day listed under two statuses
        // receives both marks.
        calendarView.addDecorator(EventDecorator(Color.parseColor("#000080"), pendingScheduleCalendarDays))
        calendarView.addDecorator(EventDecorator(Color.parseColor("#de1313"), holidayCalendarDays))

    }

    /**
     * isRefreshing is false when called from processGetSubscriptionResponse, whose progress
     * indicator is still running; both outcomes below stop it.
     */
    private fun callGetUserSubscriptionDates(isRefreshing: Boolean, subscription: Subscription?) {
        if (isRefreshing) {
            MyProgressHelper.start(this)
        }

        val restApiRepository: RestApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // subscribeOn runs the request on the IO scheduler, while observeOn delivers both
        // callbacks on the main thread, where views may be changed.
        compositeDisposable.add(restApiRepository.getUserSubscriptionDates(subscription?.subscriptionId.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ subscriptionDatesResponse ->
                    MyProgressHelper.stop()
                    // The indicator is stopped before the response code is checked, so a failure
                    // code still hides it.
                    processDatesResponse(subscriptionDatesResponse)
                },
                        { error ->
                            error.printStackTrace()
                            MyProgressHelper.stop()
                            // The calendar must not keep another subscription's dates.
                            updateDatesOnCalendar(null)
                            toast(R.string.something_went_wrong)
                        }))
    }

    /**
     * On a success code the returned items replace the calendar marks; otherwise the server
     * message is shown and the current marks stay.
     */
    private fun processDatesResponse(subscriptionDatesResponse: GetUserSubscriptionDatesResponse?) {
        if (subscriptionDatesResponse?.code == ApiConstants.SUCCESS) {
            updateDatesOnCalendar(subscriptionDatesResponse.subscription)
        } else {
            Toast.makeText(this, subscriptionDatesResponse?.message!!, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Starts the progress indicator, which stays visible until this request fails or the chained
     * dates request finishes.
     */
    private fun callGetSubscription() {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(restApiRepository.getUserSubscription(UserPref.mobileNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ subscriptionResponse ->
                    processGetSubscriptionResponse(subscriptionResponse)
                },
                        { error ->
                            error.printStackTrace()
                            MyProgressHelper.stop()
                        }))
    }

    /**
     * Stops the indicator on every branch that does not chain into callGetUserSubscriptionDates.
     */
    private fun processGetSubscriptionResponse(subscriptionResponse: GetCurrentSubscriptionResponse?) {
        if (subscriptionResponse?.code == ApiConstants.SUCCESS) {
            // Ascending end date, so index 0, selected by default, is the subscription ending
            // soonest.
            val sortedSubscriptions = subscriptionResponse.subscription?.sortedBy { it.endDate }
            if (sortedSubscriptions != null && sortedSubscriptions.isNotEmpty()) {
                // Only a non-empty list replaces the field, keeping spinner positions and list
                // indices aligned.
                subscriptions = sortedSubscriptions.toMutableList()

                //Setup Spinner
                val adapter: SubscribedPlanAdapter = SubscribedPlanAdapter(this, subscriptions)
                // A new adapter on each reload, so returning from another screen resets the
                // spinner to the first entry.
                spinnerSubscribedProduct.adapter = adapter

                //Call for initial dates
                selectSubscription = subscriptions[0]
                callGetUserSubscriptionDates(false, selectSubscription) // it will refresh the calendar
            } else {
                // With no subscriptions the spinner is hidden and no dates request is made.
                spinnerSubscribedProduct.visibility = View.GONE
                MyProgressHelper.stop()
            }
        } else {
            MyProgressHelper.stop()
            Toast.makeText(this, subscriptionResponse?.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fills the drawer header with the stored name and mobile number, makes the header open the
     * profile, and sends menu taps to navigateToScreens.
     */
    private fun setupDrawer() {
        navMenuView.getHeaderView(0).findViewById<TextView>(R.id.txtName).text = UserPref.name
        navMenuView.getHeaderView(0).findViewById<TextView>(R.id.txtMobile).text = UserPref.mobileNumber
        //Handle Click
        navMenuView.getHeaderView(0).findViewById<RelativeLayout>(R.id.llMenuHeader).setOnClickListener(this)

        //User Menu Setup
        val drawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)
        // The toggle is registered and synced so its state follows the drawer's open state.
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // Returning true shows the tapped item as selected; the drawer closes after the new screen
        // has been started.
        navMenuView.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            navigateToScreens(menuItem.itemId)
            drawerLayout.closeDrawers()
            true
        }
    }

    /**
     * Unknown ids do nothing. The vacation screen is started for a result so that an OK return
     * reloads data in onActivityResult.
     */
    private fun navigateToScreens(menuItemId: Int) {
        when (menuItemId) {
            R.id.navVacations -> {
                // The id extra is null when no subscription has loaded yet.
                startActivityForResult(intentFor<AddVacationsActivity>("subscription_id" to selectSubscription?.subscriptionId), AppConstants.REQUEST_VACATION)
            }
            R.id.navComplaints -> {
                startActivity<ViewComplaintsActivity>()
            }
            R.id.navShareApp -> {
                val shareLink = getString(R.string.play_store_link, applicationContext.packageName)
                // The link comes from a string resource formatted with this app's package name.
                share(shareLink, "Share via")
            }
            R.id.navLogout -> {
                // Stored user data is cleared and this screen finished, so going back from login
                // does not return here.
                UserPref.clear()
                startActivity<LoginActivity>()
                finish()
            }
            R.id.navChangePassword -> {
                startActivity<ChangePasswordActivity>()
            }
            R.id.navContactUs -> {
                startActivity<ContactUsActivity>()
            }
            R.id.navNotifications -> {
                startActivity<SelectNotificationDateActivity>()
            }
            R.id.navPaymentHistory -> {
                startActivity<PaymentHistoryActivity>()
            }

        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {

            //Buy Subscription
            R.id.actionBuySubscription->{
                startActivity<MilkPlanActivity>()
            }

            //Edit Profile
            R.id.llMenuHeader -> {
                // Passes the whole selected subscription, which may be null.
                startActivity(intentFor<UserProfileActivity>("subscription" to selectSubscription))
            }
        }
    }

    /**
     * Called on both select and deselect; only selections act. Days are compared as formatted
     * strings, so the time part of either value does not matter. The first item on that day wins,
     * and a day with no item opens nothing.
     */
    override fun onDateSelected(widget: MaterialCalendarView, calendarDay: CalendarDay, selected: Boolean) {
        if (selected) {
            val formattedDate: String = SimpleDateFormatter.getDateddMMyyyy(calendarDay.date.time)
            val selectedSubscriptionItem: SubscriptionItem? = this.subscriptionItems?.firstOrNull { item ->
                SimpleDateFormatter.getDateddMMyyyy(item.date) == formattedDate
            }

            if (selectedSubscriptionItem != null) {
                startActivityForResult(intentFor<UpdateMilkSubscriptionActivity>("selected_subscription" to selectedSubscriptionItem,
                        "subscription" to selectSubscription), AppConstants.REQUEST_UPDATE_MILK)
            }
        }
    }

    /**
     * The home button, shown with the menu icon, toggles the drawer; the event is still passed to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            openMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun openMenu() {
        //Check if drawer is open or not
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT)
        } else {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
    }

    /**
     * Cleared before super so pending callbacks never reach destroyed views.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Other results, including cancel, leave the screen as it is; both handled codes reload the
     * whole list, which also resets the selection to the first subscription.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                AppConstants.REQUEST_UPDATE_MILK -> {
                    callGetSubscription()
                }
                AppConstants.REQUEST_VACATION -> {
                    callGetSubscription()
                }
            }
        }
    }


}
