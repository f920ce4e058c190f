/*
 * Loads subscriptions for a date range from the REST repository, splits them by status into
 * scheduled, delivered and vacation lists that match the city, locality, product and mobile text
 * passed in the intent, and hands each list to its pager fragment. onCreate reads those values,
 * builds the pager and starts the first load. Swipe-to-refresh and a successful
 * REQUEST_UPDATE_MILK result reload the same range. The three lists are shared state:
 * processSubscriptionResponse refills them, and updateFragmentData pushes them to the visible
 * fragment after each load and page change. The download action asks for storage permission, then
 * fetches a PDF report for the selected tab.
 */
package com.garlano.admin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.admin.adapters.ViewSubscriptionPagerAdapter
import com.garlano.admin.fragments.DeliveredSubscriptionFragment
import com.garlano.admin.fragments.ScheduledSubscriptionFragment
import com.garlano.admin.fragments.VacationsSubscriptionFragment
import com.garlano.constants.AppConstants
import com.garlano.helper.DownloadManagerHelper
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.PermissionHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.GetViewSubscriptionResponse
import com.garlano.model.PDFSubscriptionByDateRequest
import com.garlano.model.PDFSubscriptionResponse
import com.garlano.model.SubscriptionByDateRequest
import com.garlano.model.UserPref
import com.garlano.model.ViewSubscription

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_view_subscription.*

class ViewSubscriptionActivity : AppCompatActivity() {

    private var subscriptionPagerAdapter: ViewSubscriptionPagerAdapter? = null

    // Every network subscription is added here so onDestroy can dispose any still running, which
    // keeps late callbacks from touching the views of a destroyed activity.
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    // The same three list objects are refilled on every successful load and are passed to the
    // fragments, so they must be cleared before they are refilled.
    private val scheduledSubscriptions: ArrayList<ViewSubscription> = ArrayList()
    private val deliveredSubscriptions: ArrayList<ViewSubscription> = ArrayList()
    private val vacationSubscriptions: ArrayList<ViewSubscription> = ArrayList()
    // These four values act as case-insensitive substring filters on the fetched subscriptions;
    // they are set once from the intent in onCreate.
    private var city: String = ""
    private var locality: String = ""
    private var productName: String = ""
    private var customerMobile: String = ""
    private var fromDate: String = ""
    private var toDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_subscription)

        setSupportActionBar(toolbar)

        // The dates stay strings; the list request converts them to millis through
        // SimpleDateFormatter, while the PDF request sends them unchanged.
        fromDate = intent.getStringExtra("from_date")
        toDate = intent.getStringExtra("to_date")
        city = intent.getStringExtra("city")
        locality = intent.getStringExtra("locality")
        productName = intent.getStringExtra("product_name")
        customerMobile = intent.getStringExtra("customer_mobile")

        val txtTitle: TextView = toolbar.findViewById(R.id.txtTitle)
        // The title is the subscription string resource followed by the range in parentheses, as
        // in "<subscription>(fromDate-toDate)".
        txtTitle.text = getString(R.string.subscription) + "(" + fromDate + "-" + toDate + ")"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        setupViewPager()

        // A pull-to-refresh passes true, so the blocking progress helper is skipped and the
        // layout's own spinner serves as the indicator until a callback resets it.
        swipeRefreshSubscription.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            callGetDateSubscriptions(true, SubscriptionByDateRequest(SimpleDateFormatter.getDateMillis(fromDate),
                    SimpleDateFormatter.getDateMillis(toDate)))
        })
        // The first load passes false, so MyProgressHelper shows progress until the response or
        // error arrives.
        callGetDateSubscriptions(false, SubscriptionByDateRequest(SimpleDateFormatter.getDateMillis(fromDate),
                SimpleDateFormatter.getDateMillis(toDate)))
    }

    private fun setupViewPager() {
        subscriptionPagerAdapter = ViewSubscriptionPagerAdapter(this, supportFragmentManager)
        viewpagerSubscription.adapter = subscriptionPagerAdapter
        // The tabs follow the pager pages, so the selected tab position equals the pager position,
        // which downloadPDF relies on to choose a report.
        tabsSubscription.setupWithViewPager(viewpagerSubscription)

        viewpagerSubscription.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A fragment that was not the current page when data arrived has not received it yet,
            // so each newly selected page is given the current lists.
            override fun onPageSelected(position: Int) {
                updateFragmentData(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

    }

    // The adapter may not have created a fragment for the position yet; then the lookup gives
    // null, none of the type checks match and nothing is updated.
    private fun updateFragmentData(position: Int) {
        val registeredFragment = subscriptionPagerAdapter?.getRegisteredFragment(position)
        if (registeredFragment is ScheduledSubscriptionFragment) {
            registeredFragment.updateData(scheduledSubscriptions)
        }
        if (registeredFragment is DeliveredSubscriptionFragment) {
            registeredFragment.updateData(deliveredSubscriptions)
        }
        if (registeredFragment is VacationsSubscriptionFragment) {
            registeredFragment.updateData(vacationSubscriptions)
        }
    }

    private fun callGetDateSubscriptions(isRefreshing: Boolean, subscriptionByDateRequest: SubscriptionByDateRequest) {
        if (!isRefreshing) {
            MyProgressHelper.start(this)
        }
        val repository = RestApiRepositoryProvider.provideRestApiRepository()

        // subscribeOn runs the request on an IO thread, and observeOn delivers both callbacks on
        // the main thread, where they update views.
        compositeDisposable.add(repository.getSubscriptionsByDate(UserPref.mobileNumber, subscriptionByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    if (!isRefreshing) {
                        MyProgressHelper.stop()
                    }
                    // The refresh spinner is reset in both modes; on a first load it was never
                    // shown, so resetting it changes nothing.
                    swipeRefreshSubscription.isRefreshing = false
                    processSubscriptionResponse(response)

                }, { throwable ->

                    throwable.printStackTrace()
                    if (!isRefreshing) {
                        MyProgressHelper.stop()
                    }
                    // On error the stack trace is only logged, so the lists and fragments keep the
                    // data from the last successful load.
                    swipeRefreshSubscription.isRefreshing = false

                }))
    }

    private fun processSubscriptionResponse(subscriptionResponse: GetViewSubscriptionResponse?) {
        // Only a response whose code equals ApiConstants.SUCCESS replaces the lists; anything else
        // shows the server message instead.
        if (subscriptionResponse != null && subscriptionResponse.code == ApiConstants.SUCCESS) {


            // Without clearing first, each refresh would append another copy of every matching
            // subscription.
            scheduledSubscriptions.clear()
            deliveredSubscriptions.clear()
            vacationSubscriptions.clear()

            // A subscription is kept only if every field contains its filter text, ignoring case;
            // for example city "pun" keeps "Pune". The status check then needs an exact,
            // case-sensitive "Scheduled", and the result is sorted by customerName. The next two
            // blocks repeat the same field filter, so a change to it must be made in all three.
            subscriptionResponse.subscription?.filter { it ->
                (it.cityName.contains(city, true) &&
                        it.localityName.contains(locality, true) &&
                        it.milkName.contains(productName, true) &&
                        it.mobileNumber.contains(customerMobile, true))
            }?.filter { it -> it.status == "Scheduled" }
                    ?.sortedBy { it.customerName }?.apply { scheduledSubscriptions.addAll(this) }

            subscriptionResponse.subscription?.filter { it ->
                (it.cityName.contains(city, true) &&
                        it.localityName.contains(locality, true) &&
                        it.milkName.contains(productName, true) &&
                        it.mobileNumber.contains(customerMobile, true))
            }?.filter { it -> it.status == "Delivered" }
                    ?.sortedBy { it.customerName }?.apply { deliveredSubscriptions.addAll(this) }

            subscriptionResponse.subscription?.filter { it ->
                (it.cityName.contains(city, true) &&
                        it.localityName.contains(locality, true) &&
                        it.milkName.contains(productName, true) &&
                        it.mobileNumber.contains(customerMobile, true))
            }?.filter { it -> it.status == "Vacation" }
                    ?.sortedBy { it.customerName }?.apply { vacationSubscriptions.addAll(this) }

            // Only the visible page is refreshed here; the other pages receive the new lists when
            // they are selected.
            updateFragmentData(viewpagerSubscription.currentItem)
        } else {
            Toast.makeText(this, subscriptionResponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.download_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        when (item?.itemId) {
            // After handling home or download, the call still falls through to the superclass
            // result.
            android.R.id.home -> onBackPressed()
            R.id.actionDownload -> downloadPDF()
        }
        return super.onOptionsItemSelected(item)
    }

    // No report is requested until the permission listener reports that storage access was
    // granted.
    private fun downloadPDF() {
        PermissionHelper.askStoragePermission(this, object : PermissionHelper.MyPermissionListener {
            override fun onPermissionGranted() {
                val pdfSubscriptionByDateRequest = PDFSubscriptionByDateRequest(fromDate, toDate, city, locality, customerMobile)
                // Tab positions 0, 1 and 2 choose the scheduled, delivered and vacation reports;
                // any other position requests nothing.
                when (tabsSubscription.selectedTabPosition) {
                    0 -> callGetPdfScheduled(pdfSubscriptionByDateRequest)
                    1 -> callGetPdfDelivered(pdfSubscriptionByDateRequest)
                    2 -> callGetPdfVacation(pdfSubscriptionByDateRequest)
                }
            }
        })
    }

    // This method and the next two differ only in the repository endpoint they call; each always
    // shows progress, and every result goes through processPdfResponse.
    private fun callGetPdfScheduled(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()

        compositeDisposable.add(repository.pdfScheduledReport(pdfSubscriptionByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    MyProgressHelper.stop()
                    processPdfResponse(response)

                }, { throwable ->

                    throwable.printStackTrace()
                    MyProgressHelper.stop()

                }))
    }

    private fun callGetPdfDelivered(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()

        compositeDisposable.add(repository.pdfDeliveredReport(pdfSubscriptionByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    MyProgressHelper.stop()
                    processPdfResponse(response)

                }, { throwable ->

                    throwable.printStackTrace()
                    MyProgressHelper.stop()

                }))
    }

    private fun callGetPdfVacation(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest) {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()

        compositeDisposable.add(repository.pdfVacationReport(pdfSubscriptionByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    MyProgressHelper.stop()
                    processPdfResponse(response)

                }, { throwable ->

                    throwable.printStackTrace()
                    MyProgressHelper.stop()

                }))
    }

    private fun processPdfResponse(pdfResponse: PDFSubscriptionResponse?) {
        // The download link replaces "api/" in BASE_URL with the returned url, so "host/api/" with
        // url "reports/a.pdf" gives "host/reports/a.pdf"; replace affects every occurrence of
        // "api/". The file name is that url with ".pdf" removed, here "reports/a".
        val downloadLink = ApiConstants.BASE_URL.replace("api/", pdfResponse!!.url)
        DownloadManagerHelper.downloadPdf(this, downloadLink, pdfResponse.url.replace(".pdf", ""))
    }

    // When an update screen started with REQUEST_UPDATE_MILK returns RESULT_OK, the same range is
    // reloaded in refresh mode, so no progress dialog appears; other request codes and results are
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AppConstants.REQUEST_UPDATE_MILK -> {
                    callGetDateSubscriptions(true, SubscriptionByDateRequest(SimpleDateFormatter.getDateMillis(fromDate),
                            SimpleDateFormatter.getDateMillis(toDate)))
                }
            }
        }
    }

    override fun onDestroy() {
        // Pending requests are disposed before the activity is torn down, so their callbacks
        // cannot reach the released views.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
