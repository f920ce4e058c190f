/*
 * Shows a list of users, each row with a name, a mobile number and an address line built from
 * three parts. Tapping the number asks for the call permission and dials once it is granted.
 * Tapping the row opens UserProfileActivity with the User under the "user_detail" extra. The
 * context is cast to Activity for the permission request, so the adapter must be built with an
 * Activity.
 */
package com.garlano.admin.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlano.R
import com.garlano.helper.PermissionHelper
import com.garlano.model.User
import com.garlano.user.activities.UserProfileActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.makeCall

class UsersAdapter(val context: Context,
                   val users: List<User>): RecyclerView.Adapter<UsersAdapter.UserViewHolder>() {


    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        holder.bind(user)

        holder.itemView.findViewById<TextView>(R.id.txtUserMobile).setOnClickListener {
            makeCall(user.mobileNumber)
        }

        // The User object travels as an Intent extra, so its type must be one that Anko's
        // intentFor can put into an Intent.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlUser).setOnClickListener {
            context.startActivity(context.intentFor<UserProfileActivity>("user_detail" to user))
        }
    }

    /**
     * PermissionHelper needs the Activity cast for its request, and Anko's makeCall runs only
     * inside the granted callback.
     */
    private fun makeCall(mobile: String){
        PermissionHelper.askMakeCallPermission(context as Activity, object : PermissionHelper.MyPermissionListener{
            override fun onPermissionGranted() {
                context.makeCall(mobile)
            }
        })
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_user, parent, false)
        return UserViewHolder(view)
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(user: User){
            itemView.findViewById<TextView>(R.id.txtUserName).text = user.name
            itemView.findViewById<TextView>(R.id.txtUserMobile).text = user.mobileNumber
            // Delivery address, locality and city are joined with single spaces after the fixed
            // "Address: " label.
            itemView.findViewById<TextView>(R.id.txtUserAddress).text =
                    "Address: ${user.deliveryAddress} ${user.localityName} ${user.cityName}"
        }
    }

}
