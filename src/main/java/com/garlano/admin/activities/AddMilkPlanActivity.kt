/*
 * Collects a product name, a whole-number price and a unit chosen from a two-entry spinner, then
 * posts them as an AddMilkRequest. Submit reads and trims the fields, validates them, parses the
 * price and starts the call under a progress dialog. When the reply succeeds and holds a product,
 * that product is handed back to the caller as the "milk_data" extra with RESULT_OK and the
 * activity finishes. Otherwise a toast shows the server message or a generic error. The call is
 * kept in compositeDisposable, which onDestroy clears.
 */
package com.garlano.admin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import android.support.v7.app.AppCompatActivity

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.adapters.QuantityInAdapter
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.AddMilkReponse
import com.garlano.model.AddMilkRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_milk_plan.*
import kotlinx.android.synthetic.main.activity_add_milk_plan.view.*

import org.jetbrains.anko.toast

class AddMilkPlanActivity : AppCompatActivity(), View.OnClickListener {

    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_milk_plan)
        setSupportActionBar(toolbar)
        toolbar.txtTitle.text = getString(R.string.add_product)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The unit list holds localized strings, and the selected string itself is sent, so the
        // request carries the displayed text.
        val milkQuantityInList = mutableListOf(getString(R.string.litre), getString(R.string.kg))
        val milkQuantityInAdapter = QuantityInAdapter(this, milkQuantityInList)
        spinnerQuantityIn.adapter = milkQuantityInAdapter
        btnSubmit.setOnClickListener(this)
    }

    /**
     * No view id check is made because in this class only btnSubmit is given this listener.
     */
    override fun onClick(view: View?) {
        val milkName = edtMilkName.text.toString().trim()
        val milkPrice = edtPrice.text.toString().trim()
        if (validateMilkPlan(milkName, milkPrice)) {
            // parseInt cannot fail here, as validateMilkPlan already required toIntOrNull to
            // succeed: "45" gives 45, while "45.5" was refused earlier.
            val milkPriceInt = Integer.parseInt(milkPrice)
            val milkQuantityIn = spinnerQuantityIn.selectedItem.toString()
            callAddMilkPlan(AddMilkRequest(0, milkName, milkPriceInt, milkQuantityIn))
        }
    }

    // Name is checked before price. Only the first missing field is reported, and each check fails
    // on blank input because callers pass trimmed text. A price that is no whole Int is refused too.
    private fun validateMilkPlan(milkName: String, milkPrice: String): Boolean {
        if (milkName.isEmpty()) {
            Toast.makeText(this, R.string.please_enter_product_name, Toast.LENGTH_SHORT).show()
            return false
        } else if (milkPrice.toIntOrNull() == null) {
            Toast.makeText(this, R.string.please_enter_product_price, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun callAddMilkPlan(milkRequest: AddMilkRequest) {
        MyProgressHelper.start(this)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(
                restApiRepository.addMilkPlan(milkRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ response ->
                            MyProgressHelper.stop()
                            processMilkResponse(response)
                        }, { error ->
                            error.printStackTrace()
                            MyProgressHelper.stop()
                            // Network or parsing failures get a generic message, while server-side
                            // failures show the reply's own message.
                            toast(R.string.something_went_wrong)
                        })
        )
    }

    private fun processMilkResponse(milkReponse: AddMilkReponse?) {
        if (milkReponse != null && milkReponse.code == ApiConstants.SUCCESS) {
            Toast.makeText(this, R.string.product_added_successfully, Toast.LENGTH_SHORT).show()
            val milk = milkReponse.milk
            // A successful reply without a product shows the toast but keeps the screen open.
            if (milk != null) {
                val intent = Intent()
                // The caller must read the product under this same key; putExtra accepts it only
                // because its type is Serializable or Parcelable.
                intent.putExtra("milk_data", milk)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            Toast.makeText(this, milkReponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing here stops a late reply from calling finish or showing toasts on a destroyed
        // activity.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
