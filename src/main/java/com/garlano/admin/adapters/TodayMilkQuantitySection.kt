/*
 * Renders one headed group of milk totals inside a sectioned RecyclerView. The constructor gives
 * the library the header and item layouts. The library then asks this section for header and item
 * holders and binds the heading once and each TodayMilkQuantity by its index. The section only
 * reads the list, so the list's size sets the item count.
 */
package com.garlano.admin.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.garlano.R
import com.garlano.model.TodayMilkQuantity

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class TodayMilkQuantitySection(
    private val heading: String,
    private val items: List<TodayMilkQuantity>)
     : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.layout_item_milk_quantity)
        .headerResourceId(R.layout.layout_item_milk_quantity_heading)
        .build()) {

    /**
     * The library sizes this section from this count plus its header, so an empty list still
     * leaves the heading row.
     */
    override fun getContentItemsTotal(): Int {
        return items.size
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        with(holder as HeaderViewHolder) {
            bind(heading)
        }
    }

    /**
     * The position here counts from the first item of this section, not from the start of the
     * whole adapter, so it can index items directly.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        with(holder as ItemViewHolder) { bind(items[position]) }
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    private class HeaderViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView){
        fun bind(title: String){
            itemView.findViewById<TextView>(R.id.txtHeading).text = title
        }
    }

    private class ItemViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView){
        fun bind(todayMilkQuantity: TodayMilkQuantity){
            itemView.findViewById<TextView>(R.id.txtMilkName).text = todayMilkQuantity.milkName
            // Quantity gets a literal " ltr" suffix, while the price is formatted through the
            // rupee_amount string resource with totalPrice as its argument.
            itemView.findViewById<TextView>(R.id.txtMilkTotalQuantity).text = "${todayMilkQuantity.totalQuantity} ltr"
            itemView.findViewById<TextView>(R.id.txtMilkTotalPrice).text =
                    itemView.context.getString(R.string.rupee_amount, todayMilkQuantity.totalPrice)
        }
    }

}
