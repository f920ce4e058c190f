/*
 * Shows one user's details, taken from the "user_detail" intent extra, and offers two actions.
 * onCreate fills the name, mobile and address lines from userDetail and sets the plan line to
 * "None". The message icon opens an SMS to the user's number with the account-created text. The
 * add-subscription button opens MilkPlanActivity with the same user and closes this screen.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

import com.garlano.R
import com.garlano.activities.MilkPlanActivity
import com.garlano.model.User

import kotlinx.android.synthetic.main.activity_view_user_detail.*

import org.jetbrains.anko.sendSMS
import org.jetbrains.anko.startActivity

class ViewUserDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Null until onCreate reads the extra. The text lines use safe calls, so a missing field is
     * rendered as "null" in the string template.
     */
    var userDetail:User?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_user_detail)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.user_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        imgMessage.setOnClickListener(this)
        btnAddSubscription.setOnClickListener(this)
        userDetail=intent.getParcelableExtra("user_detail")
        txtUserName.text="Name: ${userDetail?.name}"
        txtUserMobile.text="Mobile: ${userDetail?.mobileNumber}"
        txtUserAddress.text="Address: ${userDetail?.address} ${userDetail?.localityName} ${userDetail?.cityName}"
        txtUserSubscribedPlan.text="Subscribed Plan: None"
    }


    override fun onClick(v: View?) {
        when(v?.id){
            // The mobile number fills both format arguments of the message string.
            R.id.imgMessage->sendSMS(userDetail?.mobileNumber!!, getString(R.string.your_account_has_been_created, userDetail?.mobileNumber, userDetail?.mobileNumber))
            R.id.btnAddSubscription->{
                startActivity<MilkPlanActivity>("user_detail" to userDetail)
                // Finishing here means that going back from the plan screen does not return to
                // this one.
                finish()
            }
        }
    }

}
