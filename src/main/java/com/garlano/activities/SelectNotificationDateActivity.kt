/*
 * Lets the user pick a from date and a to date, both filled at start with what
 * SimpleDateFormatter.getTomorrowDate returns. Each row opens a DatePickerFragment that writes the
 * chosen string straight into that row's label. The label text is the only state the screen keeps.
 * On submit both labels are turned into values with SimpleDateFormatter.getDateMillis and
 * compared. A start after the end is refused with a toast; otherwise both values go to
 * NotificationsActivity as the from_date and to_date extras.
 */
package com.garlano.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.garlano.R
import com.garlano.fragments.DatePickerFragment
import com.garlano.helper.SimpleDateFormatter

import kotlinx.android.synthetic.main.activity_select_notification_date.*
import org.jetbrains.anko.startActivity

class SelectNotificationDateActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_notification_date)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.notifications)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Both rows start on the same day, so submitting without changes passes the check below,
        // because equal values are not refused.
        txtFromDateValue.text = SimpleDateFormatter.getTomorrowDate()
        txtToDateValue.text = SimpleDateFormatter.getTomorrowDate()
        rlFromDate.setOnClickListener(this)
        rlToDate.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlFromDate -> {
                openDatePicker(txtFromDateValue)
            }

            R.id.rlToDate -> {
                openDatePicker(txtToDateValue)
            }

            R.id.btnSubmit -> {
                // The values are read back from the label text, so whatever the picker last wrote
                // is what gets compared and sent.
                val fromDate = SimpleDateFormatter.getDateMillis(txtFromDateValue.text.toString())
                val toDate = SimpleDateFormatter.getDateMillis(txtToDateValue.text.toString())
                // Only a start strictly later than the end is refused, so choosing the same day
                // for both still opens the next screen.
                if (fromDate > toDate) {
                    Toast.makeText(
                        this,
                        R.string.from_date_should_be_less_than_to_date,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<NotificationsActivity>(
                        "from_date" to fromDate,
                        "to_date" to toDate
                    )
                }
            }
        }
    }

    /**
     * The callback captures the TextView it is given, so one method serves both rows and each
     * choice lands only in the row that was tapped.
     */
    private fun openDatePicker(textView: TextView) {
        val datePickerFragment = DatePickerFragment(object :
            DatePickerFragment.OnDateSelected {
            override fun onDateSelected(strDate: String) {
                textView.text = strDate
            }
        })
        datePickerFragment.dateValidation =
            DatePickerFragment.DateValidation.ALL_DATE
        datePickerFragment.show(supportFragmentManager, "datePicker")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Home is handled by onBackPressed, but the item is still passed to the superclass and its
        // result returned.
        return super.onOptionsItemSelected(item)
    }

}
