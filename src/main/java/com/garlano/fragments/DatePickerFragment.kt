/*
 * Shows a date picker that opens on today's date, formats the chosen date as a zero-padded
 * day/month/year string and passes it to the OnDateSelected listener given in the constructor. The
 * caller sets dateValidation beforehand to decide whether past, future or any date is accepted. A
 * rejected choice shows a toast and leaves the fragment ready to accept another pick.
 */
package com.garlano.fragments

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.Toast
import com.garlano.R
import com.garlano.helper.SimpleDateFormatter
import java.util.Calendar

@SuppressLint("ValidFragment")
class DatePickerFragment(private val listener: OnDateSelected) : DialogFragment(),
	DatePickerDialog.OnDateSetListener {

	/**
	 * Lets only the first accepted date reach the listener; it goes back to true only when
	 * validation rejects the chosen date.
	 */
	private var firstPick: Boolean = true
	/**
	 * Defaults to accepting any date and is read only inside onDateSet, so it must be set before
	 * the user confirms a date.
	 */
	var dateValidation = DateValidation.ALL_DATE

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Use the current time as the default values for the picker
		val c = Calendar.getInstance()
		val year = c.get(Calendar.YEAR)
		val month = c.get(Calendar.MONTH)
		val day = c.get(Calendar.DAY_OF_MONTH)

		// Create a new instance of DatePickerDialog and return it
		val datePickerDialog =
			DatePickerDialog(activity!!, DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day)
		datePickerDialog.setTitle(getString(R.string.set_start_date))
		return datePickerDialog
	}

	override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
		if (firstPick) {
			firstPick = false
			var strSelectedDay = "" + day
			var strSelectedMonth = "" + (month + 1)
			// month is zero-based, so indexes 0 to 8 give one-digit month numbers that need
			// padding; for example, month index 2 and day 5 produce "05/03/" followed by the year.
			if (month < 9) {
				strSelectedMonth = "0" + strSelectedMonth
			}
			if (day < 10) {
				strSelectedDay = "0" + strSelectedDay
			}
			val strDate = "$strSelectedDay/$strSelectedMonth/$year"
			val selectedDateMillis = SimpleDateFormatter.getDateMillis(strDate)
			when (dateValidation) {
				DateValidation.ALL_DATE -> {
					listener.onDateSelected(strDate)
				}
				DateValidation.FUTURE_DATE -> {
					// Anything earlier than tomorrow, parsed through the same SimpleDateFormatter,
					// is rejected, so today itself does not count as a future date.
					if (selectedDateMillis < SimpleDateFormatter.getDateMillis(SimpleDateFormatter.getTomorrowDate())) {
						firstPick = true
						Toast.makeText(activity, getString(R.string.please_select_valid_date), Toast.LENGTH_SHORT).show()
					} else {
						listener.onDateSelected(strDate)
					}
				}
				DateValidation.PAST_DATE -> {
					// Compared against the current instant rather than against a parsed date
					// string.
					if (selectedDateMillis > System.currentTimeMillis()) {
						firstPick = true
						Toast.makeText(activity, getString(R.string.please_select_valid_date), Toast.LENGTH_SHORT).show()
					} else {
						listener.onDateSelected(strDate)
					}
				}
			}
		}
	}

	enum class DateValidation {
		PAST_DATE, FUTURE_DATE, ALL_DATE
	}

	interface OnDateSelected {
		fun onDateSelected(strDate: String)
	}
}
