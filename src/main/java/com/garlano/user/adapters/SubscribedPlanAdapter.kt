/*
 * Supplies a BaseAdapter list with one row per Subscription, showing only its milkName. getView
 * reuses a recycled row when one is passed in and gets its holder back from the view tag.
 * Otherwise it inflates a new row and stores a fresh holder in that tag. Item ids are the
 * positions.
 */
package com.garlano.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.garlano.R
import com.garlano.model.Subscription

class SubscribedPlanAdapter(val context: Context, val items: List<Subscription>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val view: View
        val holder: SubscribedPlanViewHolder?
        if(convertView == null) {
            // Inflated with a null parent, so the row root's layout attributes are not resolved
            // against the list.
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_subscribed_product, null)
            holder = SubscribedPlanViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The cast allows null, so a recycled view without a holder tag is returned unbound
            // through the safe call.
            holder = convertView.tag as SubscribedPlanViewHolder?
        }
        holder?.bind(items[position])
        return view
    }
    override fun getItem(position: Int): Any {
        return items[position]
    }
    override fun getCount(): Int {
        return items.size
    }
    override fun getItemId(position: Int): Long {
        // Ids follow position, so an item's id changes when it moves in the list.
        return position.toLong()
    }
    private class SubscribedPlanViewHolder(val itemView: View) {
        fun bind(subscription: Subscription) {
            itemView.findViewById<TextView>(R.id.txtProductName).text = subscription.milkName
        }
    }
}
