/*
 * Takes a city name and submits it to the server through the REST repository. A submit tap trims
 * the input and rejects a blank name with a toast. Otherwise the request runs on an IO thread and
 * its result is handled on the main thread. A success code clears the field, and any other code
 * shows the server's message. The subscription is held in a CompositeDisposable that is cleared in
 * onDestroy.
 */
package com.garlano.admin.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.AddCityRequest
import com.garlano.model.AddCityResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AddCityActivity : AppCompatActivity(), View.OnClickListener {
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_city)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.txtTitle).text = getString(R.string.add_city)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSubmit -> {
                // Trimming makes input of only spaces count as empty: "  " becomes "" and shows
                // the toast instead of sending a request.
                val cityName = findViewById<EditText>(R.id.edtCityName).text.toString().trim()
                if (cityName.isNotEmpty()) {
                    callAddCity(AddCityRequest(cityName))
                } else {
                    Toast.makeText(this, R.string.please_enter_city_name, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun callAddCity(cityRequest: AddCityRequest) {
        // Progress is started here and stopped first thing in both the success and the error
        // callback, so it is not left showing after either outcome.
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.addCity(cityRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    MyProgressHelper.stop()
                    processCityResponse(it)
                }, {
                    it.printStackTrace()
                    MyProgressHelper.stop()
                })
        )
    }

    private fun processCityResponse(cityResponse: AddCityResponse?) {
        if (cityResponse?.code == ApiConstants.SUCCESS) {
            Toast.makeText(this, R.string.city_added_successfully, Toast.LENGTH_SHORT).show()
            findViewById<EditText>(R.id.edtCityName).setText("")
        } else {
            Toast.makeText(this, cityResponse!!.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing pending requests keeps a late response from running processCityResponse on a
        // destroyed Activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Both the back key and the toolbar's up arrow end here, so the caller always receives
        // RESULT_OK, whether or not a city was added.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
