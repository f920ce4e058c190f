/*
 * Shows a list of subscription reports and can download the same report as a PDF. The query is
 * chosen from intent extras: a date range, a city, or a city plus locality. Each load starts a
 * progress indicator, runs the request on the io scheduler, and passes the result to
 * processReportResponse, which fills the RecyclerView or toasts the server's message. The download
 * menu action asks for storage permission, then builds a PDF request from the date, city and
 * locality fields that onCreate stored. Every subscription goes into one CompositeDisposable,
 * which onDestroy clears.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.admin.adapters.ReportAdapter
import com.garlano.helper.DownloadManagerHelper
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.PermissionHelper
import com.garlano.helper.SimpleDividerItemDecoration
import com.garlano.model.PDFSubscriptionByDateRequest
import com.garlano.model.PDFSubscriptionResponse
import com.garlano.model.Report
import com.garlano.model.ReportByDateRequest
import com.garlano.model.ReportResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.toast

class ShowReportActivity : AppCompatActivity() {

    /**
     * Holds each request's subscription so that onDestroy can dispose of any still pending and
     * stop their callbacks from reaching a destroyed activity.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Empty means "not given". onCreate fills these from the intent and downloadPDF reads them
     * again later, so they must outlive the report load.
     */
    private var fromDate = ""
    private var toDate = ""
    private var city = ""
    private var locality = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_report)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.subscribed_product)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Date range passed in by the caller
        if (intent.hasExtra("from_date") && intent.hasExtra("to_date")) {
            fromDate = intent.getStringExtra("from_date")
            toDate = intent.getStringExtra("to_date")
            // For example, dates 01/02/2019 and 28/02/2019 give the title "<subscribed product>
            // (01/02/2019-28/02/2019)".
            toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.subscribed_product) + " ($fromDate-$toDate)"
            callGetDateWiseReport(ReportByDateRequest(fromDate, toDate))
        }

        // This check is separate from the date check. If an intent carries both sets of extras,
        // both requests run and this title replaces the date title.
        if (intent.hasExtra("city") && intent.hasExtra("locality")) {
            city = intent.getStringExtra("city")
            locality = intent.getStringExtra("locality")
            // An empty locality selects the city-only endpoint instead of the city-and-locality
            // one.
            if (locality.isNotEmpty()) {
                toolbar.findViewById<TextView>(R.id.txtTitle).text = "$city ($locality)"
                callGetCityLocalityWiseReport(city, locality)

            } else {
                toolbar.findViewById<TextView>(R.id.txtTitle).text = city
                callGetCityWiseReport(city)

            }
        }
    }

    /**
     * Loads the report for the given date range.
     */
    private fun callGetDateWiseReport(reportByDateRequest: ReportByDateRequest) {
        MyProgressHelper.start(this)
        // The network call runs on the io scheduler and the callbacks run on the main thread; on
        // error the progress indicator stops and a toast says the load failed.
        compositeDisposable.add(RestApiRepositoryProvider
                .provideRestApiRepository()
                .dateRangeReport(reportByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    MyProgressHelper.stop()
                    processReportResponse(it)
                }, Consumer {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                })
        )

    }

    /**
     * Loads the report for a city when no locality is given.
     */
    private fun callGetCityWiseReport(city: String) {
        MyProgressHelper.start(this)
        // Follows the same threading and error handling as callGetDateWiseReport; only the
        // repository method differs.
        compositeDisposable.add(RestApiRepositoryProvider
                .provideRestApiRepository()
                .getCityReport(city)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    MyProgressHelper.stop()
                    processReportResponse(it)
                }, Consumer {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                })
        )
    }

    /**
     * Loads the report for a city and locality.
     */
    private fun callGetCityLocalityWiseReport(city: String, locality: String) {
        MyProgressHelper.start(this)
        compositeDisposable.add(RestApiRepositoryProvider
                .provideRestApiRepository()
                .getCityLocalityReport(city, locality)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    MyProgressHelper.stop()
                    processReportResponse(it)
                }, Consumer {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                    toast(R.string.something_went_wrong)
                })
        )

    }
    /**
     * Displays the city/locality or date wise report in the list, or the error message otherwise
     */
    private fun processReportResponse(reportResponse: ReportResponse?) {
        // Success needs a non-null response whose code equals ApiConstants.SUCCESS. The report
        // list is copied into a mutable list, and a null list stays null.
        if (reportResponse != null && reportResponse.code == ApiConstants.SUCCESS) {
            setRecyclerAdapter(reportResponse.report?.toMutableList())
        } else {
            // For a non-success code, the text the server sent is shown as a short toast instead
            // of the list.
            val message = reportResponse?.message!!
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Sets the adapter with the given reports on the RecyclerView
     */
    private fun setRecyclerAdapter(reports: MutableList<Report>?) {
        // A null or empty list returns before touching the RecyclerView, so no adapter is set and
        // the screen stays blank.
        if (reports == null || reports.isEmpty()) {
            return
        }

        val adapter = ReportAdapter(this, reports)
        val recyclerReport = findViewById<RecyclerView>(R.id.recyclerReport)
        // The layout manager and divider are set here rather than in onCreate, so they are applied
        // only once there is data to show.
        recyclerReport.layoutManager = LinearLayoutManager(this)
        recyclerReport.addItemDecoration(SimpleDividerItemDecoration(this))
        recyclerReport.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.download_menu, menu)
        return true
    }

    /**
     * Handles back navigation and the PDF download action
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.actionDownload -> downloadPDF()
        }
        // Both handled items still fall through to the base class, so the return value comes from
        // super rather than being true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for storage permission and, once granted, requests the PDF; empty dates fall back to a wide default range
     */
    private fun downloadPDF() {
        PermissionHelper.askStoragePermission(this, object : PermissionHelper.MyPermissionListener {
            override fun onPermissionGranted() {
                // The defaults are written back into the fields. With no date extras, the request
                // spans 01/01/2018 to 01/01/2050 and is filtered only by the city and locality
                // from the intent. Later downloads reuse these values.
                if (fromDate.isEmpty()) {
                    fromDate = "01/01/2018"
                }
                if (toDate.isEmpty()) {
                    toDate = "01/01/2050"
                }
                // The last argument is always passed as an empty string here.
                val pdfSubscriptionByDateRequest = PDFSubscriptionByDateRequest(fromDate, toDate, city, locality, "")
                callGetPdfProduct(pdfSubscriptionByDateRequest)
            }

        })
    }

    /**
     * Requests the subscribed product PDF report.
     */
    private fun callGetPdfProduct(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest) {
        MyProgressHelper.start(this)
        compositeDisposable.add(RestApiRepositoryProvider
                .provideRestApiRepository()
                .pdfProductReport(pdfSubscriptionByDateRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    MyProgressHelper.stop()
                    processPdfResponse(it)
                }, Consumer {
                    // A PDF failure only logs the error and stops the progress indicator. Unlike
                    // the report loads, it shows no toast.
                    it.printStackTrace()
                    MyProgressHelper.stop()
                })
        )
    }

    private fun processPdfResponse(pdfResponse: PDFSubscriptionResponse?) {
        // Assumes the server always returns a body. A null here throws before any download starts.
        val response = pdfResponse!!
        // The file lives beside the API rather than under it. The "api/" segment of BASE_URL is
        // replaced by the relative url, so a base of host/api/ and a url of reports/x.pdf give
        // host/reports/x.pdf.
        val pdfUrl = ApiConstants.BASE_URL.replace("api/", response.url)
        // The download name is the relative url with ".pdf" removed, so reports/x.pdf becomes
        // reports/x.
        DownloadManagerHelper.downloadPdf(this, pdfUrl, response.url.replace(".pdf", ""))
    }

    override fun onDestroy() {
        // clear() disposes of every pending request before the activity is torn down, so no
        // subscriber can call MyProgressHelper or show toasts afterwards.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
