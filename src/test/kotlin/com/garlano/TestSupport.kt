/*
 * Shared helpers for the Robolectric tests. They launch activities, run the main looper until
 * asynchronous server answers arrive, reach into lists and dialogs, and set up data through the
 * app's own RestApiRepository. Most UI helpers rest on idleUntil, which takes turns idling the
 * main looper and sleeping, so replies from background threads get posted and then run. Data
 * helpers call the repository synchronously with blockingFirst and assert code 200, so a failed
 * setup step fails the test at once. withBackend rewrites the garlano.baseUrl system property for
 * the length of its block and then puts it back.
 */
package com.garlano

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepository
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.model.AddCityRequest
import com.garlano.model.AddLocalityRequest
import com.garlano.model.AddMilkRequest
import com.garlano.model.BuySubscription
import com.garlano.model.BuySubscriptionRequest
import com.garlano.model.LoginUpRequest
import com.garlano.model.MilkItem
import com.garlano.model.SignUpRequest
import com.garlano.model.User
import com.garlano.model.UserPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** Runs the main looper until [cond] holds (answers from the server arrive on it), at most [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        // The deadline is checked only while the condition is false, so a condition that already
        // holds returns at once, and one that never holds fails with an assertion instead of
        // hanging.
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        // Idling with a 10 ms advance runs posted and delayed tasks, and the real sleep then gives
        // network threads time to post their next answer to the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/**
 * setup() takes the activity through create, start, resume and visible, so work begun in those
 * callbacks is already under way when this returns.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()

/** The next activity [activity] started, waiting for it. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    // nextStartedActivity takes the intent off the shadow's queue, so a start consumed here is not
    // seen again by a later call.
    idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** Row [position] of this list, created and bound through its adapter (rows need not be laid out). */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.row(position: Int): View {
    // The adapter is cast to the raw holder type so that onCreateViewHolder and onBindViewHolder
    // can be called directly. The row is never attached or laid out, so its text comes from
    // binding alone.
    val rowAdapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return rowAdapter.onCreateViewHolder(this, rowAdapter.getItemViewType(position)).also { rowAdapter.onBindViewHolder(it, position) }.itemView
}

/** The text of the TextView [id] in this view. */
fun View.text(id: Int) = "${findViewById<TextView>(id).text}"

/** Clicks this screen's submit button and returns the latest toast. */
fun Activity.submitToast(): String {
    findViewById<View>(R.id.btnSubmit).performClick()
    // The toast is read straight after the click with no idling, so this only suits checks the
    // screen makes synchronously.
    return ShadowToast.getTextOfLatestToast().toString()
}

/** Clicks [field] and picks the date [daysFromToday] days from today in the DatePickerDialog it opens. */
fun pickDate(field: View, daysFromToday: Int) {
    field.performClick()
    // The dialog is shown through the looper, so this waits until the latest dialog is a
    // DatePickerDialog that is showing.
    idleUntil { (ShadowDialog.getLatestDialog() as? DatePickerDialog)?.isShowing == true }
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    val c = Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) }
    // Calendar.MONTH is zero-based, as updateDate expects. add has already rolled over month and
    // year ends, so any offset gives a valid date.
    picker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DATE])
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Waiting until this dialog is gone stops the next pickDate from taking it for the newly
    // opened one.
    idleUntil { !picker.isShowing }
}

/**
 * Runs [block] with the base-URL setting pointed away from the stand-in: at a closed port, so requests
 * made meanwhile fail as with no network, or, given [answer], at a server that answers every request
 * with that JSON body.
 */
fun <T> withBackend(answer: String? = null, block: () -> T): T {
    // The property must already be set: finally passes this value back to setProperty, which
    // throws on null.
    val url = System.getProperty("garlano.baseUrl")
    val server = answer?.let { body ->
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path gets status 200 and the same body. A length of 0 means a chunked body,
            // which ends when use closes the stream.
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
            start()
        }
    }
    // Without a server, a socket is bound to a free port and closed at once, which leaves a port
    // where nothing listens and connections are refused.
    val port = server?.address?.port ?: ServerSocket(0).use { it.localPort }
    System.setProperty("garlano.baseUrl", "http://127.0.0.1:$port/DairyApp/api/")
    try {
        return block()
    } finally {
        System.setProperty("garlano.baseUrl", url)
        // stop(0) shuts the server down without waiting for exchanges still in progress.
        server?.stop(0)
    }
}

/* Test data, set up on the backend stand-in through the app's own repository. */

const val ADMIN_MOBILE = "9000000001"
const val ADMIN_PASSWORD = "admin123"

/**
 * This is a getter, so every use asks the provider again rather than keeping one repository here.
 */
val api: RestApiRepository get() = RestApiRepositoryProvider.provideRestApiRepository()

/** [daysFromToday] days after today as "dd/MM/yyyy", the app's request format. */
fun dateString(daysFromToday: Int = 0): String =
        SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) }.time)

fun addCity(city: String, vararg localities: String) {
    // Each call blocks for the first response and requires code 200. The city is added before its
    // localities, which are then added one by one.
    assertEquals(200, api.addCity(AddCityRequest(city)).blockingFirst().code)
    localities.forEach { assertEquals(200, api.addCityLocality(AddLocalityRequest(city, it)).blockingFirst().code) }
}

/**
 * Returns the product as the server sent it back, asserted non-null, so later orders use its name,
 * rate and unit.
 */
fun addProduct(name: String, rate: Int, unit: String = "litre"): MilkItem =
        api.addMilkPlan(AddMilkRequest(0, name, rate, unit)).blockingFirst().milk!!

fun signUp(mobile: String, name: String = "Customer $mobile", city: String = "Pune", locality: String = "Baner"): User =
        api.signUp(SignUpRequest(name, mobile, mobile, city, locality, "$name's address", "$name's address", "Ravi"))
                .blockingFirst().user

/** Stores [user] in UserPref as the login screen does. */
fun signIn(user: User) {
    UserPref.mobileNumber = user.mobileNumber
    UserPref.name = user.name
    UserPref.address = user.address
    UserPref.userType = user.userType
    // Appending "" turns a null city or locality into the text "null" rather than storing null.
    UserPref.cityName = user.cityName + ""
    UserPref.localityName = user.localityName + ""
}

/**
 * The returned admin user is stored in UserPref through signIn, just as a customer would be.
 */
fun signInAdmin(): User = api.login(LoginUpRequest(ADMIN_MOBILE, ADMIN_PASSWORD)).blockingFirst().user.also { signIn(it) }

/** A cash order of [perDay] x [days] of [product] for [mobile], as an admin places it. */
fun buy(mobile: String, product: MilkItem, perDay: Float, days: Int, start: String = dateString(),
        scheduledDays: String = "Daily", time: String = "Morning"): BuySubscription {
    // The id is built from the mobile number, product name and start date, so two orders of one
    // product for one customer starting the same day share an id.
    val orderId = "Cash-$mobile-${product.milkName}-$start"
    // The total quantity is perDay × days, and the amount is that times the rate, cut to Int: 2 a
    // day for 10 days at rate 60 gives 20 and 1200.
    val response = api.buySubscription(BuySubscriptionRequest(mobile, product.milkName, perDay * days, scheduledDays,
            start, days, time, "Cash", (perDay * days * product.rate).toInt(), 0, orderId, product.unit, "", orderId, ""))
            .blockingFirst()
    // The server's message is used as the assertion text when the code is not 200.
    assertEquals(response.message, 200, response.code)
    return response.subscription!!
}
