/*
 * Lists notifications as sender name and mobile, message text and a formatted date. Tapping the
 * name-and-mobile text asks PermissionHelper for call permission, and the number is dialled only
 * once that permission is granted. The context must be an Activity, because the permission request
 * casts to one.
 */
package com.garlano.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garlano.R
import com.garlano.helper.PermissionHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.NotificationData

import kotlinx.android.synthetic.main.layout_item_notification.view.*

import org.jetbrains.anko.makeCall

class NotificationAdapter(val context: Context,
                          val notificationItems: List<NotificationData>) :
        RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notificationItems[position]
        holder.bind(notification)
        // The listener captures the bound notification object rather than the position, so the
        // dialled number is always that row's number.
        holder.itemView.txtUserMobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                makeCall(notification.mobileNumber)
            }
        })
    }

    private fun makeCall(mobile: String) {
        // The call is placed only inside onPermissionGranted; nothing else here handles the
        // permission outcome.
        PermissionHelper.askMakeCallPermission(context as Activity, object : PermissionHelper.MyPermissionListener {
            override fun onPermissionGranted() {
                context.makeCall(mobile)
            }
        })

    }

    override fun getItemCount(): Int {
        return notificationItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_item_notification, parent, false)
        return NotificationAdapter.NotificationViewHolder(view)
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(notification: NotificationData) {
            // The name and mobile are joined with a hyphen, so a name "A" and mobile "123" show as
            // "A-123".
            itemView.txtUserMobile.text = notification.name + "-" + notification.mobileNumber
            itemView.txtUserMessage.text = notification.notificationMessage
            // The raw date is turned into display text by SimpleDateFormatter.getDateddMMyyyy.
            itemView.txtDate.text = SimpleDateFormatter.getDateddMMyyyy(notification.date)
        }
    }
}
