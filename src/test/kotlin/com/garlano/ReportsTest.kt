/*
 * Checks ReportActivity and ShowReportActivity against data that @Before sets up: three customers
 * in different cities and localities, each buying over three days. ReportActivity takes either a
 * date range or, with the city radio, a city and an optional locality, then starts
 * ShowReportActivity with totals per product. rows waits for that list and reads each row as
 * product|quantity|price. The date test also follows the download menu to DownloadManager and
 * reads the actual PDF at the queued URL.
 */
package com.garlano

import android.Manifest
import android.app.DownloadManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.garlano.admin.activities.ReportActivity
import com.garlano.admin.activities.ShowReportActivity
import com.garlano.apis.ApiConstants
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Product totals by date range or by city (and locality), and their PDF. */
@RunWith(AppTestRunner::class)
class ReportsTest {

    @Before
    fun orders() {
        // The totals below place Asha, who gets the default city and locality, in Pune's Baner;
        // Chet is in Pune's Aundh and Dev in Mumbai's Andheri.
        signInAdmin()
        addCity("Pune", "Aundh", "Baner")
        addCity("Mumbai", "Andheri")
        val cow = addProduct("Cow", 50)
        // Per day, Asha takes 2 litres of Cow, Chet 1 kg of Goat and Dev 1 litre of Cow; over
        // three days Asha's share becomes the 6 litres in the Pune report.
        buy(signUp("9100000001", "Asha").mobileNumber, cow, 2f, 3)
        buy(signUp("9100000002", "Chet", locality = "Aundh").mobileNumber, addProduct("Goat", 70, "kg"), 1f, 3)
        buy(signUp("9100000003", "Dev", "Mumbai", "Andheri").mobileNumber, cow, 1f, 3)
    }

    @Test
    fun dateRangeReportAndDownload() {
        val report = launch(ReportActivity::class.java)
        // A from date two days ahead lies after the default to date, so the refusal is expected.
        pickDate(report.findViewById(R.id.rlFromDate), 2)
        report.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(report.getString(R.string.from_date_should_be_less_than_to_date), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(report).nextStartedActivity)

        pickDate(report.findViewById(R.id.rlFromDate), 1)
        report.findViewById<View>(R.id.btnSubmit).performClick()   // tomorrow only
        val show = launch(ShowReportActivity::class.java, nextStarted(report))
        // For one day, Cow is 2 + 1 = 3 litres at 50, giving 150, and Goat is 1 kg at 70, giving
        // 70.
        assertEquals(listOf("Cow|Quantity: 3.0 litre|Price Rs: 150.0", "Goat|Quantity: 1.0 kg|Price Rs: 70.0"), rows(show))

        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        // The storage permission is granted before the click, so the menu item can go straight to
        // DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(show).clickMenuItem(R.id.actionDownload)
        idleUntil { downloads.requestCount == 1 }
        val link = "${shadowOf(downloads.getRequest(0)).uri}"
        // The file is served beside the API, at the base URL with "api/" replaced by
        // "reports/products-" plus a suffix.
        assertTrue(link, link.startsWith(ApiConstants.BASE_URL.replace("api/", "reports/products-")))
        // All whitespace is removed so the check does not depend on the PDF's word spacing: "Cow 3
        // litre 150" becomes "Cow3litre150".
        val pdf = PdfTextExtractor(PdfReader(URL(link).readBytes())).getTextFromPage(1).replace(Regex("\\s"), "")
        assertTrue(pdf, pdf.contains("Subscribedproducts") && pdf.contains("Cow3litre150") && pdf.contains("Goat1kg70"))
    }

    @Test
    fun cityAndLocalityReports() {
        val report = launch(ReportActivity::class.java)
        val city = report.findViewById<Spinner>(R.id.spinnerSelectCity)
        val locality = report.findViewById<Spinner>(R.id.spinnerSelectLocality)
        // A count of 3 means the prompt plus Mumbai and Pune.
        idleUntil { city.adapter?.count == 3 }
        report.findViewById<View>(R.id.radioCityLocalityWise).performClick()
        assertEquals(View.VISIBLE, city.visibility)
        report.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(report.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(report).nextStartedActivity)

        // Position 2 is Pune; its localities Aundh and Baner plus the prompt give 3.
        city.setSelection(2)
        idleUntil { locality.adapter.count == 3 }
        report.findViewById<View>(R.id.btnSubmit).performClick()
        val pune = launch(ShowReportActivity::class.java, nextStarted(report))
        // With no locality chosen the whole city is counted: Cow 2 × 3 days = 6 litres, 300 Rs;
        // Goat 1 × 3 = 3 kg, 210 Rs; Dev in Mumbai is left out.
        assertEquals(listOf("Cow|Quantity: 6.0 litre|Price Rs: 300.0", "Goat|Quantity: 3.0 kg|Price Rs: 210.0"), rows(pune))

        // Position 2 is Baner, so only Asha's Cow remains, and the title joins the city and the
        // locality in brackets.
        locality.setSelection(2)
        report.findViewById<View>(R.id.btnSubmit).performClick()
        val baner = launch(ShowReportActivity::class.java, nextStarted(report))
        assertEquals("Pune (Baner)", baner.findViewById<TextView>(R.id.txtTitle).text)
        assertEquals(listOf("Cow|Quantity: 6.0 litre|Price Rs: 300.0"), rows(baner))
    }

    @Test
    fun cityReportWithoutCityListAsksForACity() {
        val report = withBackend { launch(ReportActivity::class.java).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } } }
        report.findViewById<View>(R.id.radioCityLocalityWise).performClick()
        report.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(report.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast())
    }

    /** The report's rows once the server has answered, as "product|quantity|price". */
    private fun rows(show: ShowReportActivity): List<String> {
        val recycler = show.findViewById<RecyclerView>(R.id.recyclerReport)
        // A non-null adapter is taken as the sign that the answer is shown, so an empty report
        // still ends the wait.
        idleUntil { recycler.adapter != null }
        return (0 until recycler.adapter!!.itemCount).map { i ->
            val row = recycler.row(i)
            listOf(R.id.txtProductName, R.id.txtQuantity, R.id.txtPrice).joinToString("|") { row.text(it) }
        }
    }
}
