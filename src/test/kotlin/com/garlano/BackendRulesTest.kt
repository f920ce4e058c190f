/*
 * Exercises server rules through the app's API client rather than the screens. Each test signs up
 * one customer, buys plans and reads the per-day subscription rows back. Those rows show dates,
 * quantities and statuses after pauses, cancelled pauses, delivery marking and date-range reports.
 * Expected dates are built from the same day offsets the helpers use.
 */
package com.garlano

import com.garlano.model.CancelVacationsRequest
import com.garlano.model.ReportByDateRequest
import com.garlano.model.SubscriptionItem
import com.garlano.model.UpdateSubscriptionStatus
import com.garlano.model.UpdateVacationsRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.text.SimpleDateFormat
import java.util.Calendar

/** The server rules the screens rest on, through the app's RestApiRepository. */
@RunWith(AppTestRunner::class)
class BackendRulesTest {

    /**
     * One customer number is used by every test; the runner's reset before each test keeps it from
     * colliding.
     */
    private val mobile = "9000000002"

    /**
     * Gives the day rows of one plan in the order the server returns them, which the assertions
     * take as date order.
     */
    private fun days(subscriptionId: Int): List<SubscriptionItem> =
            api.getUserSubscriptionDates(subscriptionId.toString()).blockingFirst().subscription!!

    private fun statuses(subscriptionId: Int) = days(subscriptionId).map { it.status }

    /**
     * Parses the dd/MM/yyyy string for a day offset back to epoch millis at local midnight, the
     * form the server uses for a day's date.
     */
    private fun midnight(daysFromToday: Int) = SimpleDateFormat("dd/MM/yyyy").parse(dateString(daysFromToday)).time

    @Test
    fun deliveryDaysFollowDailyOrChosenWeekdays() {
        val milk = addProduct("Cow milk", 50)
        signUp(mobile)

        // A four-day daily plan covers today and the next three days, each at the bought quantity.
        val daily = days(buy(mobile, milk, 1.5f, 4).subscriptionId)
        assertEquals((0..3).map { midnight(it) }, daily.map { it.date })
        assertEquals(List(4) { 1.5f to "Scheduled" }, daily.map { it.quantityToDeliver to it.status })

        val monThu = listOf(Calendar.MONDAY, Calendar.THURSDAY)
        // A 31-day window holds at least eight Mondays and Thursdays, so taking five is always
        // possible.
        val expected = (0..30).map { midnight(it) }
                .filter { Calendar.getInstance().apply { timeInMillis = it }.get(Calendar.DAY_OF_WEEK) in monThu }.take(5)
        val weekly = days(buy(mobile, milk, 0.5f, 5, scheduledDays = "Mon,Thu").subscriptionId)
        assertEquals(expected, weekly.map { it.date })
        assertEquals(List(5) { 0.5f to "Scheduled" }, weekly.map { it.quantityToDeliver to it.status })
    }

    @Test
    fun pausingDaysAndCancellingAPause() {
        signUp(mobile)
        val id = buy(mobile, addProduct("Cow milk", 50), 1f, 3).subscriptionId
        val pause = { dates: String -> api.updateVacations(id.toString(), UpdateVacationsRequest(dates)).blockingFirst().code }
        val cancel = { date: String -> api.cancelVacation(id.toString(), CancelVacationsRequest(date)).blockingFirst().code }

        // Pausing days 1 and 2 of a three-day plan turns only those into Vacation.
        assertEquals(200, pause("${dateString(1)},${dateString(2)}"))
        assertEquals(listOf("Scheduled", "Vacation", "Vacation"), statuses(id))
        // An already paused day cannot be paused again.
        assertNotEquals(200, pause(dateString(1)))

        // Cancelling one paused day restores only that day, and a second cancel of it is refused.
        assertEquals(200, cancel(dateString(2)))
        assertEquals(listOf("Scheduled", "Vacation", "Scheduled"), statuses(id))
        assertNotEquals(200, cancel(dateString(2)))
    }

    @Test
    fun markingTodaysDeliveryDelivered() {
        signUp(mobile)
        val id = buy(mobile, addProduct("Cow milk", 50), 1f, 2).subscriptionId

        // Marking by the admin touches only today's row: day 0 becomes Delivered and day 1 stays
        // Scheduled.
        assertEquals(200, api.updateSubscriptionStatus(ADMIN_MOBILE, UpdateSubscriptionStatus(id.toString())).blockingFirst().code)
        assertEquals(listOf("Delivered", "Scheduled"), statuses(id))
        val today = api.getTodaySubscriptions(ADMIN_MOBILE).blockingFirst().subscription!!
        assertEquals(listOf(id.toString() to "Delivered"), today.map { it.subscriptionId to it.status })
    }

    @Test
    fun reportSumsNonPausedDaysPerProduct() {
        signUp(mobile)
        // Cow: 2 ltr over days 0 to 2, with day 1 paused, leaves 2 ltr on day 0 of the range,
        // which is 100 at 50. Buffalo: 1.5 ltr on days 0 and 1 makes 3 ltr, which is 120 at 40.
        // Rows come back sorted by name.
        val cow = buy(mobile, addProduct("Cow milk", 50), 2f, 3).subscriptionId
        buy(mobile, addProduct("Buffalo milk", 40), 1.5f, 2)
        api.updateVacations(cow.toString(), UpdateVacationsRequest(dateString(1))).blockingFirst()

        val report = api.dateRangeReport(ReportByDateRequest(dateString(0), dateString(1))).blockingFirst().report!!
        assertEquals(listOf(Triple("Buffalo milk", 3f, 120f), Triple("Cow milk", 2f, 100f)),
                report.map { Triple(it.milkName, it.quantity, it.amount) })
    }
}
