/*
 * Lists today's subscriptions for an admin, who can mark a scheduled one as delivered or call the
 * customer. Binding fills the row, then enables the Delivered button only when the status is
 * "Scheduled". A tap sends the subscription id to the REST repository. On a success code the row's
 * status becomes "Delivered" in the shared list and every row is rebound, which greys the button.
 * The context must be an AdminHomeActivity, whose CompositeDisposable holds the request, and the
 * list elements are changed in place.
 */
package com.garlano.admin.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.activities.AdminHomeActivity
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.PermissionHelper
import com.garlano.model.MyResponse
import com.garlano.model.TodaySubscription
import com.garlano.model.UpdateSubscriptionStatus
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.makeCall
import org.jetbrains.anko.toast

class TodaySubscriptionAdapter(val context: Context,
                               val todaySubscriptions: List<TodaySubscription>)
    : RecyclerView.Adapter<TodaySubscriptionAdapter.TodaySubscriptionViewHolder>() {

    override fun onBindViewHolder(holder: TodaySubscriptionViewHolder, position: Int) {
        val todaySubscription = todaySubscriptions[position]

        with(holder){bind(todaySubscription)}

        // Only scheduled subscriptions can still be marked as delivered
        if(todaySubscription.status.equals("Scheduled")) {
            // Both branches set the background and the enabled flag because a recycled row view
            // may still carry the other state from a previous subscription.
            holder.itemView.findViewById<Button>(R.id.btnDelivered).setBackgroundResource(R.drawable.rounded_green_selector)
            holder.itemView.findViewById<Button>(R.id.btnDelivered).isEnabled = true
        }else{
            holder.itemView.findViewById<Button>(R.id.btnDelivered).setBackgroundResource(R.drawable.grey_rounded_button)
            holder.itemView.findViewById<Button>(R.id.btnDelivered).isEnabled = false
        }

        // The listener captures the position from bind time, and the notifyDataSetChanged after a
        // success rebinds every row, which renews these listeners.
        holder.itemView.findViewById<Button>(R.id.btnDelivered).setOnClickListener {
            callUpdateStatus(position)
        }

        holder.itemView.findViewById<TextView>(R.id.txtMobileNumber).setOnClickListener {
            makeCall(todaySubscription.mobileNumber)
        }
    }

    /**
     * Dials only after PermissionHelper reports the call permission as granted, and the cast fails
     * unless the context is an Activity.
     */
    private fun makeCall(mobile: String){
        PermissionHelper.askMakeCallPermission(context as Activity, object : PermissionHelper.MyPermissionListener{
            override fun onPermissionGranted() {
                context.makeCall(mobile)
            }
        })
    }

    override fun getItemCount(): Int {
        return todaySubscriptions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodaySubscriptionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_item_today_subscription, parent, false)
        return TodaySubscriptionViewHolder(view)
    }

    private fun callUpdateStatus(position: Int){
        // The progress indicator starts before the request and is stopped in both the success and
        // the error callback, so it closes on either outcome.
        MyProgressHelper.start(context)
        val updateStatus = UpdateSubscriptionStatus(todaySubscriptions[position].subscriptionId)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        // The hosting activity's CompositeDisposable holds the request rather than the adapter, so
        // this cast throws ClassCastException unless the context is an AdminHomeActivity.
        val compositeDisposable = (context as AdminHomeActivity).compositeDisposable
        compositeDisposable.add(
            restApiRepository.updateSubscriptionStatus(UserPref.mobileNumber, updateStatus)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                        response ->
                    MyProgressHelper.stop()
                    processStatusResponse(position, response)
                }, {
                    err ->
                    err.printStackTrace()
                    MyProgressHelper.stop()
                    context.toast(R.string.something_went_wrong)
                })
        )
    }

    private fun processStatusResponse(position: Int, myResponse: MyResponse?) {
        // A success code changes only the local model and nothing is reloaded from the server. Any
        // other code shows the server's own message in a short toast.
        if (myResponse?.code == ApiConstants.SUCCESS) {
            todaySubscriptions[position].status = "Delivered"
            // Rebinding every row disables this row's button, because its status no longer equals
            // "Scheduled".
            notifyDataSetChanged()
        } else {
            val toast = Toast.makeText(context, myResponse!!.message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    class TodaySubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(todaySubscription: TodaySubscription){
            itemView.findViewById<TextView>(R.id.txtCustomerName).text = todaySubscription.customerName
            itemView.findViewById<TextView>(R.id.txtMobileNumber).text = todaySubscription.mobileNumber
            itemView.findViewById<TextView>(R.id.txtMilkName).text = todaySubscription.milkName
            itemView.findViewById<TextView>(R.id.txtDeliveryTime).text = todaySubscription.preferredTimeSlot
            itemView.findViewById<TextView>(R.id.txtMilkQuantity).text =
                "Quantity: ${todaySubscription.quantityToDeliver} ${todaySubscription.unit}"
            itemView.findViewById<TextView>(R.id.txtDeliveryAddress).text =
                "Address: ${todaySubscription.deliveryAddress} ${todaySubscription.localityName} ${todaySubscription.cityName}"
            // A null or empty delivery boy leaves only the bare label, so the template never
            // prints the word null.
            if(todaySubscription.deliveryBoy.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.txtDeliveryBoy).text =
                        "Delivery Boy: "
            }else {
                itemView.findViewById<TextView>(R.id.txtDeliveryBoy).text =
                        "Delivery Boy: ${todaySubscription.deliveryBoy}"
            }
        }
    }

}
