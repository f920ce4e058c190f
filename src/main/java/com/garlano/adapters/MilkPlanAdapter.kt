/*
 * Lists milk plans with their name and unit price for a host that must be MilkPlanActivity,
 * because several paths cast context to it. Tapping a row opens BuySubscriptionActivity with the
 * chosen plan, plus the host's userDetal when present, and then finishes the host. The delete
 * icon, hidden for "Standard" users, asks for confirmation and then calls the delete API. A
 * successful delete removes the row from milkItems, which is the caller's own list. Delete
 * requests are added to the host's compositeDisposable, so they end with the host.
 */
package com.garlano.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.draderex.kotlinsamples.AlertDialogHelper
import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.activities.BuySubscriptionActivity
import com.garlano.activities.MilkPlanActivity
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.AddMilkReponse
import com.garlano.model.MilkItem
import com.garlano.model.User
import com.garlano.model.UserPref

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_item_milk_plan.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast

/**
 * milkItems is the caller's list reference, so removals made here also change the host's list.
 */
class MilkPlanAdapter(val context: Context, val milkItems: MutableList<MilkItem>) :
        RecyclerView.Adapter<MilkPlanAdapter.MilkItemViewHolder>() {

    /**
     * Both listeners are attached again on every bind and capture the position from that bind.
     */
    override fun onBindViewHolder(holder: MilkItemViewHolder, position: Int) {
        holder.bind(milkItems[position])
        // "Standard" users cannot delete plans. For other users the icon keeps whatever visibility
        // it already has.
        if (UserPref.userType == "Standard") {
            holder.itemView.imgDelete.visibility = View.GONE
        }
        holder.itemView.imgDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openDeletePopup(position)
            }
        })
        holder.itemView.rlMilkItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // userDetal is read at click time from the host, so the cast requires the host to
                // be MilkPlanActivity.
                val userDetail = (context as MilkPlanActivity).userDetal
                // "Standard" users can always open a plan. Other users can open one only once the
                // host has a user detail; for example, a non-Standard user with a null userDetal
                // gets no response to the tap.
                if (UserPref.userType == "Standard" || userDetail != null) {
                    openBuySubscription(milkItems[position], userDetail)
                }
            }
        })
    }

    private fun openDeletePopup(position: Int) {
        AlertDialogHelper.showOption((context as Activity),
                context.getString(R.string.are_you_sure_want_delete),
                object : AlertDialogHelper.ConfirmPopup {
                    override fun onConfirm(confirm: Boolean) {
                        if (confirm) {
                            callDeleteMilkPlan(position)
                        }
                    }
                })
    }

    /**
     * The user_detail extra is added only when it is non-null. The host is finished afterwards, so
     * going back from the subscription screen does not return to the plan list.
     */
    private fun openBuySubscription(milkItem: MilkItem, userDetail: User?) {
        if (userDetail != null) {
            context.startActivity(context.intentFor<BuySubscriptionActivity>(
                    "milk_data" to milkItem, "user_detail" to userDetail))
        } else {
            context.startActivity(context.intentFor<BuySubscriptionActivity>(
                    "milk_data" to milkItem))
        }
        (context as Activity).finish()
    }

    override fun getItemCount(): Int {
        return milkItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MilkItemViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_item_milk_plan, parent, false)
        return MilkItemViewHolder(view)
    }

    /**
     * Fills the plan name and formats the price with the product_price string, using rate and unit
     * as its arguments.
     */
    class MilkItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(milkItem: MilkItem) {
            itemView.txtMilkName.text = milkItem.milkName
            itemView.txtMilkPrice.text = itemView.context.getString(R.string.product_price,
                    milkItem.rate, milkItem.unit)
        }
    }

    /**
     * The server identifies the plan by milkName. The position is kept only to remove the matching
     * row once the response arrives.
     */
    private fun callDeleteMilkPlan(position: Int) {
        MyProgressHelper.start(context)
        val restApiRepository = RestApiRepositoryProvider.provideRestApiRepository()
        (context as MilkPlanActivity).compositeDisposable
                .add(restApiRepository.deleteMilkPlan(milkItems[position].milkName)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<AddMilkReponse> { reponse ->
                            MyProgressHelper.stop()
                            processDeleteMilk(position, reponse)
                        }, Consumer<Throwable> { e ->
                            e.printStackTrace()
                            MyProgressHelper.stop()
                            context.toast(R.string.something_went_wrong)
                        }))
    }

    private fun processDeleteMilk(position: Int, milkReponse: AddMilkReponse?) {
        if (milkReponse?.code == ApiConstants.SUCCESS) {
            // Removing the row shifts every later item down by one; the full refresh redraws them
            // with their new positions.
            milkItems.removeAt(position)
            notifyDataSetChanged()
        } else {
            // On a non-success code the server's message is shown as a short toast.
            Toast.makeText(context, milkReponse!!.message,
                    Toast.LENGTH_SHORT).show()
        }
    }

}
