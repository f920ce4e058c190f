/*
 * Tests UserHomeActivity's subscription spinner and calendar dots against orders placed on the
 * server. dots finds the day's CheckedTextView by walking the calendar's view tree and matching
 * its date, then reads the private color field of each DotSpan in its text by reflection. In the
 * first test, green marks the first day of the subscription passed to updateSubscriptionStatus,
 * red marks its paused day and blue marks plain scheduled days. The screen's requests answer
 * asynchronously, so each check first waits with idleUntil for a dot known to appear once the data
 * is drawn.
 */
package com.garlano

import android.graphics.Color
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.Spinner
import android.widget.TextView
import com.garlano.model.Subscription
import com.garlano.model.SubscriptionItem
import com.garlano.model.UpdateSubscriptionStatus
import com.garlano.model.UpdateVacationsRequest
import com.garlano.user.activities.UpdateMilkSubscriptionActivity
import com.garlano.user.activities.UserHomeActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The customer's home lists the subscriptions and marks their days on the calendar. */
@RunWith(AppTestRunner::class)
class UserHomeActivityTest {

    private val green = Color.parseColor("#66BB6A")
    private val blue = Color.parseColor("#000080")
    private val red = Color.parseColor("#de1313")

    @Test
    fun calendarMarksDaysOfSelectedSubscriptionAndOpensADay() {
        val customer = signUp("9100000001")
        buy(customer.mobileNumber, addProduct("Buffalo milk", 60), 2f, 10)
        val cow = buy(customer.mobileNumber, addProduct("Cow milk", 50), 1f, 3)
        // This only changes the state of the Cow order's first day, which is later shown in green.
        api.updateSubscriptionStatus(ADMIN_MOBILE, UpdateSubscriptionStatus("${cow.subscriptionId}")).blockingFirst()
        api.updateVacations("${cow.subscriptionId}", UpdateVacationsRequest(dateString(1))).blockingFirst()
        signIn(customer)

        val home = launch(UserHomeActivity::class.java)
        val spinner = home.findViewById<Spinner>(R.id.spinnerSubscribedProduct)
        // The Cow order runs from today for three days and its last day is plainly scheduled, so a
        // blue dot on day 2 shows its dates have been drawn.
        idleUntil { dots(home, 2) == listOf(blue) }
        assertEquals(2, spinner.adapter.count)
        assertEquals("Cow milk", (spinner.selectedItem as Subscription).milkName)
        assertEquals(listOf(green), dots(home, 0))
        assertEquals(listOf(red), dots(home, 1))
        // Day 3 lies past the Cow order's three days, so it has no dot.
        assertEquals(emptyList<Int>(), dots(home, 3))

        // Index 1 is the Buffalo order, which runs ten days from today, so day 3 gets a dot and
        // day 0 becomes plain blue.
        spinner.setSelection(1)
        idleUntil { dots(home, 3) == listOf(blue) }
        assertEquals(listOf(blue), dots(home, 0))

        // Tapping tomorrow opens that day of the selected Buffalo order, which arrives as two
        // parcelable extras.
        dayView(home, 1).performClick()
        val open = nextStarted(home)
        assertEquals(UpdateMilkSubscriptionActivity::class.java.name, open.component!!.className)
        val day = open.getParcelableExtra<SubscriptionItem>("selected_subscription")!!
        // The day's date is formatted back to dd/MM/yyyy so it can be compared with dateString.
        assertEquals(dateString(1), android.text.format.DateFormat.format("dd/MM/yyyy", day.date).toString())
        assertEquals("Buffalo milk", open.getParcelableExtra<Subscription>("subscription")!!.milkName)
    }

    @Test
    fun noSubscriptionHidesSpinner() {
        signIn(signUp("9100000002"))
        val home = launch(UserHomeActivity::class.java)
        // The test passes once the spinner turns GONE within idleUntil's timeout.
        idleUntil { home.findViewById<View>(R.id.spinnerSubscribedProduct).visibility == View.GONE }
    }

    @Test
    fun failedDatesOfAnotherSubscriptionLeaveNoOldDayToOpen() {
        val customer = signUp("9100000003")
        buy(customer.mobileNumber, addProduct("Cow milk", 50), 1f, 3)
        buy(customer.mobileNumber, addProduct("Buffalo milk", 60), 2f, 10)
        signIn(customer)
        val home = launch(UserHomeActivity::class.java)
        // The today dot shows the first order's dates are drawn. The loading dialog seen so far is
        // kept so the next one can be told apart from it.
        idleUntil { dots(home, 0) == listOf(blue) }
        val loading = ShadowDialog.getLatestDialog()
        withBackend {
            home.findViewById<Spinner>(R.id.spinnerSubscribedProduct).setSelection(1)
            // Inside withBackend the dates request fails. The wait ends when a dialog other than
            // the kept one has appeared and is no longer showing.
            idleUntil { ShadowDialog.getLatestDialog().let { it !== loading && !it.isShowing } }
        }
        dayView(home, 0).performClick()
        // After the failure, tapping today must open nothing, so the first order's days were not
        // kept.
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(emptyList<Int>(), dots(home, 0))
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    private fun dayView(home: UserHomeActivity, daysFromToday: Int): TextView {
        // The day is compared by date, so the time of day in the Calendar does not matter.
        val day = CalendarDay.from(Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) })
        // Collects the view and all its descendants depth-first, so day views on every attached
        // month page are searched.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // first throws when no day view matches, which fails the test.
        return all(home.findViewById(R.id.calendarView)).filterIsInstance<CheckedTextView>().first {
            // getDate is found on the day view's runtime class. Making it accessible lets it be
            // called even where that class is not public.
            it.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(it) == day
        }
    }

    /** The colours of the dots the calendar draws under a day. */
    private fun dots(home: UserHomeActivity, daysFromToday: Int): List<Int> {
        // A day whose text is not Spanned carries no spans, so it gives no colours.
        val text = dayView(home, daysFromToday).text as? Spanned ?: return emptyList()
        // color is a private field of DotSpan, read by reflection from each span found.
        val color = DotSpan::class.java.getDeclaredField("color").apply { isAccessible = true }
        return text.getSpans(0, text.length, DotSpan::class.java).map { color.getInt(it) }
    }
}
