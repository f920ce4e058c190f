/*
 * Shows a time picker that starts at the current hour and minute and follows the device's 24-hour
 * setting. The chosen time goes to the OnTimeSelected callback given in the constructor as an
 * "hour:minute" string.
 */
package com.garlano.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.format.DateFormat
import android.widget.TimePicker
import java.util.Calendar

@SuppressLint("ValidFragment")
class TimePickerFragment(private val onTimeSelected: OnTimeSelected) : DialogFragment(),
	TimePickerDialog.OnTimeSetListener {
	/**
	 * Never reset, so each fragment instance delivers at most one time.
	 */
	private var firstTime = true

	interface OnTimeSelected {
		fun onTimeSelected(time: String)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Use the current time as the default values for the picker
		val c = Calendar.getInstance()
		val hour = c.get(Calendar.HOUR_OF_DAY)
		val minute = c.get(Calendar.MINUTE)

		// Create a new instance of TimePickerDialog and return it
		return TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
	}

	override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
		if (firstTime) {
			firstTime = false
			// hourOfDay runs from 0 to 23 and neither part is zero-padded, so a pick of 9:05
			// yields "9:5".
			val time = "$hourOfDay:$minute"
			onTimeSelected.onTimeSelected(time)
		}
	}

}
