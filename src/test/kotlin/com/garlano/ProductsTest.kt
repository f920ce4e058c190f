/*
 * Exercises MilkPlanActivity's product list as both admin and customer. products reads each row as
 * shown, "name price", while stored reads the server's list through the API as "name rate unit",
 * so each step is checked on screen and on the backend. Adding a product goes through
 * startActivityForResult: the test launches AddMilkPlanActivity with the requested intent and then
 * hands its result back with receiveResult.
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
import com.garlano.activities.MilkPlanActivity
import com.garlano.admin.activities.AddMilkPlanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The products list, adding a product and deleting one. */
@RunWith(AppTestRunner::class)
class ProductsTest {

    private fun RecyclerView.products() = (0 until adapter!!.itemCount).map { row(it) }
            .map { "${it.findViewById<TextView>(R.id.txtMilkName).text} ${it.findViewById<TextView>(R.id.txtMilkPrice).text}" }

    /**
     * milk!! fails the test if the answer carries no product list.
     */
    private fun stored() = api.getMilkPlans().blockingFirst().milk!!.map { "${it.milkName} ${it.rate} ${it.unit}" }

    @Test
    fun listAddAndDeleteProducts() {
        signInAdmin()
        addProduct("Cow", 50)
        val plans = launch(MilkPlanActivity::class.java)
        val list = plans.findViewById<RecyclerView>(R.id.recyclerMilkPlan)
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Cow Rs. 50 / litre"), list.products())

        plans.findViewById<View>(R.id.actionAddMilkPlan).performClick()
        // The ForResult variant keeps the request code, so the same intent can be passed back to
        // receiveResult below.
        val request = shadowOf(plans).nextStartedActivityForResult
        val add = launch(AddMilkPlanActivity::class.java, request.intent)
        assertEquals(add.getString(R.string.please_enter_product_name), add.submitToast())
        add.findViewById<EditText>(R.id.edtMilkName).setText("Buffalo")
        assertEquals(add.getString(R.string.please_enter_product_price), add.submitToast())
        add.findViewById<EditText>(R.id.edtPrice).setText("60")
        // Position 1 of the unit spinner is kg, as the stored "Buffalo 60 kg" confirms.
        add.findViewById<Spinner>(R.id.spinnerQuantityIn).setSelection(1)
        add.findViewById<View>(R.id.btnSubmit).performClick()
        // Once the screen finishes, the server must already hold both products, so the stored list
        // is read without any further wait.
        idleUntil { add.isFinishing }
        assertEquals(listOf("Cow 50 litre", "Buffalo 60 kg"), stored())
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The list on screen is checked straight after the result is handed back, with no idle in
        // between.
        shadowOf(plans).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertEquals(listOf("Cow Rs. 50 / litre", "Buffalo Rs. 60 / kg"), list.products())

        // Delete asks for confirmation first, and the positive button of the latest AlertDialog
        // confirms it.
        list.row(0).findViewById<View>(R.id.imgDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Buffalo Rs. 60 / kg"), list.products())
        assertEquals(listOf("Buffalo 60 kg"), stored())
    }

    @Test
    fun tooLargePriceAsksForThePrice() {
        val add = launch(AddMilkPlanActivity::class.java)
        add.findViewById<EditText>(R.id.edtMilkName).setText("Buffalo")
        // 99999999999 is more than an Int can hold (2147483647), and it must be refused like an
        // empty price rather than stored.
        add.findViewById<EditText>(R.id.edtPrice).setText("99999999999")
        add.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(add.getString(R.string.please_enter_product_price), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customerSeesNoAddOrDelete() {
        addProduct("Cow", 50)
        signIn(signUp("9100000001"))
        val plans = launch(MilkPlanActivity::class.java)
        val list = plans.findViewById<RecyclerView>(R.id.recyclerMilkPlan)
        idleUntil { list.adapter!!.itemCount == 1 }
        // For a customer, the add action and each row's delete icon are GONE, not merely disabled.
        assertEquals(View.GONE, plans.findViewById<View>(R.id.actionAddMilkPlan).visibility)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.imgDelete).visibility)
    }
}
