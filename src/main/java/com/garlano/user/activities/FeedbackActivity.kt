/*
 * Sets up a feedback screen with a titled toolbar and an up arrow that acts as back. It registers
 * the activity itself as the click listener for the submit button.
 */
package com.garlano.user.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.garlano.R

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setSupportActionBar(toolbar)

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.feedback)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Clicks on btnSubmit arrive in onClick below.
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id) {

            else->{

            }
        }
    }


    // Home triggers onBackPressed, yet the method still returns whatever super gives rather than
    // true.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
