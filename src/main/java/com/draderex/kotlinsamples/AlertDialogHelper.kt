/*
 * Builds and shows modal dialogs on an Activity: plain messages, a one-button confirmation, a
 * yes/no choice and a weekday multi-choice picker. Each dialog is made non-cancelable, so only its
 * buttons close it. Answers reach the caller through the ConfirmPopup or OnDaySelected callbacks,
 * which the button listeners call. Every method except showDaySelectDialog also returns the dialog
 * it showed.
 */
package com.draderex.kotlinsamples

import android.app.Activity
import android.support.v7.app.AlertDialog
import java.util.ArrayList

class AlertDialogHelper {

    /**
     * isConfirm is true for OK and YES, and false only for NO in showOption.
     */
    interface ConfirmPopup {
        fun onConfirm(isConfirm: Boolean)
    }

    interface OnDaySelected{
        fun onDaySelected(days:List<String>)
    }

    companion object {
        /**
         * The returned dialog is already showing, so a caller can keep it to close it from code.
         */
        @JvmStatic fun showAlert(activity: Activity, message: String): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
            return alert
        }

        @JvmStatic fun showAlert(activity: Activity, title: String, message: String): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
            return alert
        }

        /**
         * Only the OK button exists, so onConfirm is only ever called with true.
         */
        @JvmStatic fun showConfirm(activity: Activity, message: String, confirmPopup: ConfirmPopup): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id ->
                        dialog.dismiss()
                        confirmPopup.onConfirm(true)
                    }
            val alert = builder.create()
            alert.show()
            return alert
        }

        /**
         * Because the back key cannot close this dialog, each show ends with exactly one onConfirm
         * call, true for YES and false for NO.
         */
        @JvmStatic fun showOption(activity: Activity, message: String, confirmPopup: ConfirmPopup): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            builder.setMessage(message)
            builder.setPositiveButton("YES"
            ) { dialog, which ->
                dialog.dismiss()
                confirmPopup.onConfirm(true)
            }
            builder.setNegativeButton("NO"
            ) { dialog, which ->
                dialog.dismiss()
                confirmPopup.onConfirm(false)
            }
            val alert = builder.create()
            alert.show()
            return alert
        }

        /**
         * Pressing Cancel never calls onDaySelected, so the caller gets no result at all.
         */
        @JvmStatic fun showDaySelectDialog(activity: Activity,onDaySelected: OnDaySelected){
            val builder = AlertDialog.Builder(activity)
            val weekDays = arrayOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
            // Each index matches the same index in weekDays, and the listener writes every toggle
            // here.
            val selectedDays = booleanArrayOf(false, false, false, false, false, false, false) //this keeps track of the selected days
            builder.setMultiChoiceItems(weekDays, selectedDays, { _, which, isChecked -> selectedDays[which] = isChecked
            })
            builder.setCancelable(false)
            builder.setTitle("Your preferred days?")
            // Collects the checked days in week order, so checking Sun and then Tue gives Tue,
            // Sun. If nothing is checked, the list is empty.
            builder.setPositiveButton("OK") { _, _ ->
                val days :MutableList<String> = ArrayList()
                for (i in selectedDays.indices) {
                    if (selectedDays[i]) {
                        days.add(weekDays[i])
                    }
                }
                onDaySelected.onDaySelected(days)
            }

            //user cancel
            builder.setNegativeButton("Cancel") { dialog, which -> }

            builder.create().show()
        }
    }
}
