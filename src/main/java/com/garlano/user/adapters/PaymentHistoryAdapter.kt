/*
 * Shows payment records in a RecyclerView, one row per PaymentHistory entry. onCreateViewHolder
 * inflates a payment-history row, and onBindViewHolder passes the entry at that position to the
 * holder's bind. bind fills in the product name, the date, the order id, the amount and the
 * status. The list is used as passed in, and the row count is its size.
 */
package com.garlano.user.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garlano.R
import com.garlano.helper.SimpleDateFormatter
import com.garlano.model.PaymentHistory

class PaymentHistoryAdapter(val context: Context, private val paymentHistories: List<PaymentHistory>)
    : RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryViewHolder>() {
    /**
     * Created once from the constructor context and reused to inflate every row.
     */
    private val layoutInflater = LayoutInflater.from(context)
    override fun onBindViewHolder(holder: PaymentHistoryViewHolder, position: Int) {
        holder.bind(paymentHistories[position])
    }
    override fun getItemCount(): Int {
        return paymentHistories.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return PaymentHistoryViewHolder(layoutInflater.inflate(R.layout.layout_item_payment_history, parent, false))
    }
    class PaymentHistoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Each TextView is looked up again on every bind instead of being cached in the holder.
         */
        fun bind(paymentHistory: PaymentHistory) {
            itemView.findViewById<TextView>(R.id.txtProductName).text = paymentHistory.milkName
            // The raw date is converted to text by SimpleDateFormatter.getDateddMMyyyy before
            // display.
            itemView.findViewById<TextView>(R.id.txtSubscriptionDate).text = SimpleDateFormatter.getDateddMMyyyy(paymentHistory.date)

            itemView.findViewById<TextView>(R.id.txtTxnId).text = "Order Id: ${paymentHistory.orderId}"
            itemView.findViewById<TextView>(R.id.txtAmount).text = "Amount: ${paymentHistory.amount}"
            itemView.findViewById<TextView>(R.id.txtStatus).text = "Status: ${paymentHistory.status}"
        }
    }
}
