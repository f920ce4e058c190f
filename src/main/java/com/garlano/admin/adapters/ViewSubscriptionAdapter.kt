/*
 * Shows one row per subscription in a RecyclerView and handles three per-row actions: calling the
 * customer, cancelling a pause, and opening the quantity update screen. The adapter works on the
 * caller's mutable list. Cancelling goes from a confirmation dialog to a network request, and on
 * success the item is removed from that list and every row is redrawn. The update screen returns
 * its result to the hosting activity, not to this adapter. The context must be an Activity, and
 * for cancelling it must be a ViewSubscriptionActivity.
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

import com.draderex.kotlinsamples.AlertDialogHelper
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.activities.ViewSubscriptionActivity
import com.garlano.apis.ApiConstants
import com.garlano.constants.AppConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.helper.PermissionHelper
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.CancelVacationsRequest
import com.garlano.model.MyResponse
import com.garlano.model.ViewSubscription
import com.garlano.user.activities.UpdateMilkSubscriptionActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.makeCall
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

/**
 * The list passed in is the same object this adapter removes items from, so the caller sees those
 * removals too.
 */
class ViewSubscriptionAdapter(
    val context: Context, val
    viewSubscriptions: MutableList<ViewSubscription>
) : RecyclerView.Adapter<ViewSubscriptionAdapter.ViewSubscriptionViewHolder>() {


    /**
     * Holders are recycled, so listeners are attached again on every bind. Each lambda captures
     * the item and position of this bind.
     */
    override fun onBindViewHolder(holder: ViewSubscriptionViewHolder, position: Int) {
        val viewSubscription = viewSubscriptions.get(position)
        holder.bind(viewSubscription)

        holder.itemView.findViewById<TextView>(R.id.txtMobileNumber).setOnClickListener {
            makeCall(viewSubscription.mobileNumber)
        }

        holder.itemView.findViewById<Button>(R.id.btnCancelVacation).setOnClickListener {
            openCancelVacationPopup(position)
        }

        holder.itemView.findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            openUpdateQuantity(position)
        }
    }

    /**
     * The item is passed as an intent extra under "view_subscription". The result arrives in the
     * activity's onActivityResult with REQUEST_UPDATE_MILK, because the context is cast to
     * Activity to start it.
     */
    private fun openUpdateQuantity(position: Int) {
        val viewSubscription = viewSubscriptions[position]
        val intent = AnkoInternals.createIntent(
            context, UpdateMilkSubscriptionActivity::class.java,
            arrayOf("view_subscription" to viewSubscription)
        )
        (context as Activity).startActivityForResult(intent, AppConstants.REQUEST_UPDATE_MILK)
    }

    /**
     * Only a positive confirmation sends the request. Its body holds the item's date, reformatted
     * by getSubscriptionDateFormat just as the row displays it.
     */
    private fun openCancelVacationPopup(position: Int) {

        AlertDialogHelper.showOption(
            context as Activity,
            context.getString(R.string.are_you_sure_want_to_cancel_the_pause),
            object : AlertDialogHelper.ConfirmPopup {
                override fun onConfirm(isConfirm: Boolean) {
                    if (isConfirm)
                        callCancelVacation(
                            position, CancelVacationsRequest(
                                SimpleDateFormatter.getSubscriptionDateFormat(
                                    viewSubscriptions[position].date
                                )
                            )
                        )
                }

            })

    }

    /**
     * The progress indicator started here is stopped on both the success and the error path.
     */
    private fun callCancelVacation(
        position: Int,
        cancelVacationRequest: CancelVacationsRequest
    ) {
        MyProgressHelper.start(context)

        // The subscription is added to the host's compositeDisposable so the host can dispose it.
        // The cast means this fails with ClassCastException under any other Activity.
        val repository = RestApiRepositoryProvider.provideRestApiRepository()

        (context as ViewSubscriptionActivity).compositeDisposable.add(
            repository.cancelVacation(
                viewSubscriptions.get(position).subscriptionId,
                cancelVacationRequest
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    MyProgressHelper.stop()
                    processUpdateSubscriptionResponse(position, response)
                }, { error ->
                    error.printStackTrace()
                    MyProgressHelper.stop()
                    // Any failure, such as a network or parse error, ends with only a generic
                    // message. The list is left unchanged.
                    context.toast(R.string.something_went_wrong)
                })
        )

    }

    /**
     * A response counts as a success only when its code equals ApiConstants.SUCCESS. Anything else
     * shows the message returned by the server.
     */
    private fun processUpdateSubscriptionResponse(position: Int, response: MyResponse?) {
        if (response?.code == ApiConstants.SUCCESS) {
            Toast.makeText(context, R.string.subscription_updated_successfully, Toast.LENGTH_SHORT)
                .show()
            viewSubscriptions.removeAt(position)
            // A full refresh rebinds every row, so the listeners of rows after the removed one
            // capture their new, shifted positions.
            notifyDataSetChanged()
        } else {
            Toast.makeText(context, response?.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount() = viewSubscriptions.size

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewSubscriptionViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.layout_item_view_subscription, parent, false)
        return ViewSubscriptionViewHolder(view)
    }

    /**
     * The call is placed only from the permission-granted callback. If permission is refused,
     * nothing happens here.
     */
    private fun makeCall(mobile: String) {

        PermissionHelper.askMakeCallPermission(
            context as Activity,
            object : PermissionHelper.MyPermissionListener {
                override fun onPermissionGranted() {
                    context.makeCall(mobile)
                }

            })
    }


    class ViewSubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills the row's views only. The click listeners are attached by onBindViewHolder.
         */
        fun bind(viewSubscription: ViewSubscription) {

            itemView.findViewById<TextView>(R.id.txtCustomerName).text =
                viewSubscription.customerName

            itemView.findViewById<TextView>(R.id.txtMobileNumber).text =
                viewSubscription.mobileNumber

            itemView.findViewById<TextView>(R.id.txtMilkName).text = viewSubscription.milkName

            itemView.findViewById<TextView>(R.id.txtDeliveryTime).text =
                viewSubscription.preferredTimeSlot

            // For example, quantity 2 and unit "L" give "Quantity: 2 L".
            itemView.findViewById<TextView>(R.id.txtMilkQuantity).text =
                "Quantity: " + viewSubscription.quantityToDeliver + " " + viewSubscription.unit

            itemView.findViewById<TextView>(R.id.txtDeliveryAddress).text =
                "Address: " + viewSubscription.deliveryAddress + " " + viewSubscription.localityName + " " + viewSubscription.cityName

            // A null or empty name leaves just the label, so "null" is never shown.
            if (viewSubscription.deliveryBoy.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.txtDeliveryBoy).text = "Delivery Boy: "
            } else {
                itemView.findViewById<TextView>(R.id.txtDeliveryBoy).text =
                    "Delivery Boy: " + viewSubscription.deliveryBoy
            }

            itemView.findViewById<TextView>(R.id.txtDate).text =
                SimpleDateFormatter.getSubscriptionDateFormat(viewSubscription.date)

            // Visibility is set in both branches because a recycled row keeps its previous state.
            // "Vacation" shows the cancel button, "Scheduled" shows the update button, and any
            // other status shows neither.
            if (viewSubscription.status == "Vacation") {
                itemView.findViewById<Button>(R.id.btnCancelVacation).visibility = View.VISIBLE
            } else {
                itemView.findViewById<Button>(R.id.btnCancelVacation).visibility = View.GONE
            }

            if (viewSubscription.status == "Scheduled") {
                itemView.findViewById<Button>(R.id.btnUpdate).visibility = View.VISIBLE
            } else {
                itemView.findViewById<Button>(R.id.btnUpdate).visibility = View.GONE
            }
        }
    }
}
