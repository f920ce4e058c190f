/*
 * Shows complaints in a RecyclerView and wires two actions into each row. The holder fills in
 * name, number, title, an optional admin reply and the formatted date. onBindViewHolder then adds
 * a tap on the number, which places a call once call permission is granted. It also adds a tap on
 * the row, which opens the detail screen for a result. The context must be an Activity, since both
 * actions cast it.
 */
package com.garlano.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlano.R
import com.garlano.activities.ViewComplaintDetailActivity
import com.garlano.constants.AppConstants
import com.garlano.helper.PermissionHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.ComplainItem

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.makeCall

class ViewComplaintsAdapter(val context: Context,
                            private val complaintItems: List<ComplainItem>) : RecyclerView.Adapter<ViewComplaintsAdapter.ViewComplaintViewHolder>() {


    override fun onBindViewHolder(holder: ViewComplaintsAdapter.ViewComplaintViewHolder, position: Int) {
        val complaintItem = complaintItems[position]
        holder.bind(complaintItem)

        // Listeners are set on every bind and replace those left on a recycled row, so each one
        // captures the complaint now at this position.
        holder.itemView.findViewById<TextView>(R.id.txtMobileNumber).setOnClickListener {
            makeCall(complaintItem.mobileNumber)
        }

        // The complaint travels in the intent under the key "complaint". The detail screen's
        // result returns to the hosting Activity with REQUEST_COMPLAINT_REPLY.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlComplaintItem).setOnClickListener {
            (context as Activity).startActivityForResult(
                    context.intentFor<ViewComplaintDetailActivity>("complaint" to complaintItem),
                    AppConstants.REQUEST_COMPLAINT_REPLY
            )
        }
    }

    private fun makeCall(mobile: String) {
        PermissionHelper
                .askMakeCallPermission(context as Activity, object : PermissionHelper.MyPermissionListener {
                    override fun onPermissionGranted() {
                        context.makeCall(mobile)
                    }
                })
    }

    override fun getItemCount(): Int {
        return complaintItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewComplaintsAdapter.ViewComplaintViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_view_complaints, parent, false)
        return ViewComplaintViewHolder(view)
    }


    class ViewComplaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(complainItem: ComplainItem) {
            itemView.findViewById<TextView>(R.id.txtCustomerName).text = complainItem.name
            itemView.findViewById<TextView>(R.id.txtMobileNumber).text = complainItem.mobileNumber
            itemView.findViewById<TextView>(R.id.txtComplaintTitle).text = complainItem.title
            val reply = complainItem.reply
            // A null or empty reply hides the view. Setting GONE explicitly matters because a
            // recycled row may still show another complaint's reply.
            if (reply != null && reply.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.txtAdminReply).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtAdminReply).text = "Admin Reply: ${complainItem.reply}"
            } else {
                itemView.findViewById<TextView>(R.id.txtAdminReply).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.txtComplaintDate).text = SimpleDateFormatter.getDateddMMyyyy(complainItem.date)
        }

    }

}
