/*
 * Shows the contact screen with a titled toolbar and an up arrow that acts as back. It asks for
 * permission to place phone calls as soon as the screen is created.
 */
package com.garlano.user.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.TextView

import com.garlano.R
import com.garlano.helper.PermissionHelper

import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setSupportActionBar(toolbar)

        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.contact_us)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // This runs on every onCreate, including after a rotation, so the request is made again
        // each time the activity is rebuilt.
        PermissionHelper.askMakeCallPermission(this, object : PermissionHelper.MyPermissionListener {
            override fun onPermissionGranted() {

            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home->{
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
