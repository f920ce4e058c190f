/*
 * Covers the admin flow from SelectSubscriptionDateActivity's filters to
 * ViewSubscriptionActivity's three tabs, then the PDF download, cancelling a pause and updating a
 * day. The first test places five orders, and each of the other four differs from the target in
 * one filter (product, locality, city or mobile), so the tabs must show only one customer's days.
 * Tab lists are reached through the pager adapter's registered fragments and read with the row
 * helper, so rows need not be laid out. ViewSubscriptionActivity is opened through openHeld, so
 * its first request completes only after launch.
 */
package com.garlano

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.garlano.admin.activities.SelectSubscriptionDateActivity
import com.garlano.admin.activities.ViewSubscriptionActivity
import com.garlano.admin.adapters.ViewSubscriptionPagerAdapter
import com.garlano.model.City
import com.garlano.model.MilkItem
import com.garlano.model.UpdateSubscriptionStatus
import com.garlano.model.UpdateVacationsRequest
import com.garlano.user.activities.UpdateMilkSubscriptionActivity
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Subscriptions by date range and filters, Scheduled / Delivered / Pause tabs, cancel a pause, update a day, PDF. */
@RunWith(AppTestRunner::class)
class ViewSubscriptionTest {

    @Test
    fun filteredDaysInTabsCancelPauseUpdateAndDownload() {
        val admin = signInAdmin()
        addCity("Pune", "Aundh", "Baner")
        addCity("Mumbai", "Andheri")
        val cow = addProduct("Cow", 50)
        val asha = signUp("9100000001", "Asha")
        val sub = buy(asha.mobileNumber, cow, 1f, 3)
        buy(signUp("9100000002", "Bina").mobileNumber, addProduct("Goat", 70), 1f, 3)      // other product
        buy(signUp("9100000003", "Chet", locality = "Aundh").mobileNumber, cow, 1f, 3)      // other locality
        buy(signUp("9100000004", "Dev", "Mumbai", "Andheri").mobileNumber, cow, 1f, 3)      // other city
        buy(signUp("9200000001", "Esha").mobileNumber, cow, 1f, 3)                           // other mobile
        // This only moves the order's first day, today, into the Delivered tab.
        api.updateSubscriptionStatus(admin.mobileNumber, UpdateSubscriptionStatus("${sub.subscriptionId}")).blockingFirst()
        // Pausing tomorrow puts the order's second day in the Pause tab.
        api.updateVacations("${sub.subscriptionId}", UpdateVacationsRequest(dateString(1))).blockingFirst()

        val select = launch(SelectSubscriptionDateActivity::class.java)
        val city = select.findViewById<Spinner>(R.id.spinnerSelectCity)
        val locality = select.findViewById<Spinner>(R.id.spinnerSelectLocality)
        val product = select.findViewById<Spinner>(R.id.spinnerSelectProduct)
        // Both lists load from the server, so their spinners must be filled before any choice is
        // made. Each holds one entry more than the two cities or two products added here.
        idleUntil { city.adapter?.count == 3 && product.adapter?.count == 3 }
        // The to-date is still the screen's initial one, so a from-date three days ahead must be
        // refused with a toast and open nothing.
        pickDate(select.findViewById(R.id.rlFromDate), 3)
        select.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(select.getString(R.string.from_date_should_be_less_than_to_date), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(select).nextStartedActivity)

        pickDate(select.findViewById(R.id.rlFromDate), 0)
        pickDate(select.findViewById(R.id.rlToDate), 2)
        // Index 2 is Pune. Its localities load from the server after the selection, hence the wait
        // for three entries.
        city.setSelection(2)
        idleUntil { locality.adapter.count == 3 }
        locality.setSelection(2)
        product.setSelection(1)
        assertEquals(listOf("Pune", "Baner", "Cow"), listOf((city.selectedItem as City).cityName, locality.selectedItem, (product.selectedItem as MilkItem).milkName))
        select.findViewById<EditText>(R.id.edtMobile).setText(asha.mobileNumber)
        select.findViewById<View>(R.id.btnSubmit).performClick()

        val screen = openHeld(nextStarted(select))
        val tabs = screen.findViewById<TabLayout>(R.id.tabsSubscription)
        assertEquals(listOf("Scheduled", "Delivered", "Pause"), (0..2).map { "${tabs.getTabAt(it)!!.text}" })
        // Scheduled must hold only day 2, because day 0 is in Delivered and day 1 is paused.
        idleUntil { tab(screen, 0).adapter?.itemCount == 1 }
        assertEquals(listOf("Asha", dateString(2), "Quantity: 1.0 litre"),
                tab(screen, 0).row(0).let { r -> listOf(R.id.txtCustomerName, R.id.txtDate, R.id.txtMilkQuantity).map { r.text(it) } })
        assertEquals(listOf(dateString(0)), dates(screen, 1))
        assertEquals(listOf(dateString(1)), dates(screen, 2))

        // download asks for the storage permission first, then hands the Pause tab's PDF to DownloadManager
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        shadowOf(screen).clickMenuItem(R.id.actionDownload)
        // The first click only asks for the permission, and nothing reaches DownloadManager until
        // it is granted and the item is clicked again.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, downloads.requestCount)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(screen).clickMenuItem(R.id.actionDownload)
        idleUntil { downloads.requestCount == 1 }
        // The download's URI is read back as bytes, and the text of page 1 is pulled out with the
        // PDF library.
        val pdf = PdfTextExtractor(PdfReader(URL("${shadowOf(downloads.getRequest(0)).uri}").readBytes())).getTextFromPage(1)
        // Of days 0 to 2, only day 1, the paused one, may appear next to the customer's name.
        assertTrue(pdf, pdf.contains("Vacation deliveries") && (0..2).all { pdf.contains("${dateString(it)} Asha") == (it == 1) })

        // cancelling the pause, after confirming, schedules the day again and drops the row
        tab(screen, 2).row(0).findViewById<View>(R.id.btnCancelVacation).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The Pause list emptying shows that it was reloaded after the cancel.
        idleUntil { tab(screen, 2).adapter!!.itemCount == 0 }
        // Index 1 of the order's days is tomorrow, the day that had been paused.
        assertEquals("Scheduled", api.getUserSubscriptionDates("${sub.subscriptionId}").blockingFirst().subscription!![1].status)

        // update opens the day's quantity screen; its change, back with RESULT_OK, reloads the list
        tab(screen, 0).row(0).findViewById<View>(R.id.btnUpdate).performClick()
        // The list screen starts the update for a result. Robolectric does not launch it, so its
        // intent is launched here by hand.
        val update = launch(UpdateMilkSubscriptionActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent)
        update.findViewById<EditText>(R.id.edtMilkQuantity).setText("2")
        update.findViewById<View>(R.id.btnUpdate).performClick()
        idleUntil { update.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(update).resultCode)
        // receiveResult delivers the update's RESULT_OK to the list screen, which is then expected
        // to reload its tabs.
        shadowOf(screen).receiveResult(update.intent, Activity.RESULT_OK, null)
        // Two scheduled rows now, since the day whose pause was cancelled is scheduled again, and
        // row 1 must show the new quantity.
        idleUntil { tab(screen, 0).adapter!!.itemCount == 2 }
        assertEquals("Quantity: 2.0 litre", tab(screen, 0).row(1).text(R.id.txtMilkQuantity))
    }

    @Test
    fun submitWithoutCityOrProductListsFiltersNothing() {
        // Every request fails inside withBackend, so the city and product lists stay empty. The
        // wait is for the loading dialog to close.
        val select = withBackend { launch(SelectSubscriptionDateActivity::class.java).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } } }
        select.findViewById<View>(R.id.btnSubmit).performClick()
        // With nothing to select, both filters are passed on as empty strings.
        assertEquals(listOf("", ""), nextStarted(select).run { listOf(getStringExtra("city"), getStringExtra("product_name")) })
    }

    /**
     * Opens the screen, its request held until the launch and first layout are done, as on a device (where the
     * answer waits behind the first traversal). Under Robolectric it could be handled first, leaving the tab empty.
     */
    private fun openHeld(intent: Intent): ViewSubscriptionActivity {
        val held = TestScheduler()
        // Every Schedulers.io() use during launch gets the held scheduler, so work subscribed on
        // it waits until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { held }
        val screen = try {
            launch(ViewSubscriptionActivity::class.java, intent)
        } finally {
            // The handler is reset right after launch, even if launch throws, so later requests
            // use the real IO scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // triggerActions runs the held work on this thread, after launch and first layout are
        // done.
        held.triggerActions()
        return screen
    }

    /** Selects tab [i] as a user does and returns its list. */
    private fun tab(screen: Activity, i: Int): RecyclerView {
        // The tab is selected first so the pager has that page's fragment before it is looked up.
        screen.findViewById<TabLayout>(R.id.tabsSubscription).getTabAt(i)!!.select()
        val pager = screen.findViewById<ViewPager>(R.id.viewpagerSubscription)
        // The fragment's root view is taken to be the list itself.
        return (pager.adapter as ViewSubscriptionPagerAdapter).getRegisteredFragment(i)!!.view as RecyclerView
    }

    /**
     * Reads each row's date text in adapter order.
     */
    private fun dates(screen: Activity, i: Int) = tab(screen, i).let { r -> (0 until r.adapter!!.itemCount).map { r.row(it).text(R.id.txtDate) } }
}
