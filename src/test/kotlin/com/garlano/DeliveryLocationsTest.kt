/*
 * Manages delivery cities and their localities from the admin screen. The tests drive the add-city
 * and add-locality screens it opens and delete rows through their confirm dialogs. The list is
 * read as flat rows of city headers each followed by its localities, and the server's city list is
 * checked at the end. Added screens report back through an activity result, and handing that
 * result to the list is what makes it reload.
 */
package com.garlano

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.garlano.admin.activities.AddCityActivity
import com.garlano.admin.activities.AddLocalityActivity
import com.garlano.admin.activities.DeliveryLocationsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Delivery cities and their localities; adding and deleting them. */
@RunWith(AppTestRunner::class)
class DeliveryLocationsTest {

    /** Rows as shown: a city header, then its localities. */
    private fun RecyclerView.places() = (0 until (adapter?.itemCount ?: 0)).map { row(it) }
            .map { (it.findViewById<TextView>(R.id.txtCityName) ?: it.findViewById<TextView>(R.id.txtLocalityName)).text.toString() }

    /**
     * Deletion asks for confirmation first; the positive button sends the delete.
     */
    private fun confirmDelete(row: View, button: Int) {
        row.findViewById<View>(button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Opens the add screen from its button, runs [steps] on it, goes back and hands its result over. */
    private fun <T : Activity> DeliveryLocationsActivity.add(button: Int, cls: Class<T>, steps: T.() -> Unit) {
        // The screen is started for a result, so the request's intent both launches it and later
        // identifies the result.
        findViewById<View>(button).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        val screen = launch(cls, request.intent)
        screen.steps()
        screen.onBackPressed()
        // Whatever result code the add screen set before going back is passed to the list.
        shadowOf(this).receiveResult(request.intent, shadowOf(screen).resultCode, null)
    }

    private fun submitUntilToast(screen: Activity, toast: String) {
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun citiesWithLocalitiesAddAndDelete() {
        signInAdmin()
        addCity("Pune", "Wakad", "Baner")
        addCity("Mumbai", "Andheri")
        val screen = launch(DeliveryLocationsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerCityLocality)
        idleUntil { list.places().isNotEmpty() }
        // Cities are listed alphabetically, each with its localities sorted: Baner comes before
        // Wakad though Wakad was added first.
        assertEquals(listOf("Mumbai", "Andheri", "Pune", "Baner", "Wakad"), list.places())

        screen.add(R.id.actionAddCity, AddCityActivity::class.java) {
            // An empty name is rejected before any request, and a second Nashik is rejected with a
            // message naming the city.
            submitUntilToast(this, getString(R.string.please_enter_city_name))
            findViewById<EditText>(R.id.edtCityName).setText("Nashik")
            submitUntilToast(this, getString(R.string.city_added_successfully))
            findViewById<EditText>(R.id.edtCityName).setText("Nashik")
            submitUntilToast(this, "City Nashik already exists")
        }
        screen.add(R.id.actionAddLocality, AddLocalityActivity::class.java) {
            val city = findViewById<Spinner>(R.id.spinnerSelectCity)
            // With three cities the spinner holds four entries, and index 2 selects Nashik, the
            // second city alphabetically.
            idleUntil { city.adapter?.count == 4 }
            city.setSelection(2)
            findViewById<EditText>(R.id.edtLocalityName).setText("Panchavati")
            submitUntilToast(this, getString(R.string.locality_added_successfully))
        }
        idleUntil { list.places().size == 7 }
        assertEquals(listOf("Mumbai", "Andheri", "Nashik", "Panchavati", "Pune", "Baner", "Wakad"), list.places())

        // Row 1 is Andheri; removing it leaves six rows, with Pune's header at row 3.
        confirmDelete(list.row(1), R.id.imgDeleteLocality)
        idleUntil { list.places().size == 6 }
        // Deleting a city also removes its localities from the list, so the count falls from 6 to
        // 3.
        confirmDelete(list.row(3), R.id.imgDeleteCity)
        idleUntil { list.places().size == 3 }
        assertEquals(listOf("Mumbai", "Nashik", "Panchavati"), list.places())
        // The server keeps Mumbai with an empty locality list.
        assertEquals(listOf("Mumbai []", "Nashik [Panchavati]"), api.getCity().blockingFirst().cities!!.map { "${it.cityName} ${it.localityName}" })
    }

    @Test
    fun deletingTheLastCityEmptiesTheList() {
        signInAdmin()
        addCity("Pune", "Baner")
        val list = launch(DeliveryLocationsActivity::class.java).findViewById<RecyclerView>(R.id.recyclerCityLocality)
        idleUntil { list.places().isNotEmpty() }
        confirmDelete(list.row(0), R.id.imgDeleteCity)
        // The list must reach zero rows; places treats a missing adapter as empty too.
        idleUntil { list.places().isEmpty() }
    }

    @Test
    fun addLocalityWithoutCityListAsksForACity() {
        // The screen counts as ready once its latest dialog is no longer showing.
        val screen = withBackend { launch(AddLocalityActivity::class.java).also { idleUntil { !ShadowDialog.getLatestDialog().isShowing } } }
        screen.findViewById<EditText>(R.id.edtLocalityName).setText("Baner")
        // With no city to pick, submitting a locality name asks for a city.
        submitUntilToast(screen, screen.getString(R.string.please_select_city))
    }
}
