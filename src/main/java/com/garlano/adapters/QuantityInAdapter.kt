/*
 * Supplies a plain list of strings to an AdapterView, one row per string, each shown in the row
 * layout's product-name text. Rows are recycled: a new row is inflated only when no convertView is
 * passed in, and its holder is stored in the view's tag so later reuse skips creating it again.
 */
package com.garlano.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.garlano.R

class QuantityInAdapter(val context: Context, val items: List<String>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids are just positions, so they do not stay tied to an item if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        val holder: QuantityInViewHolder?

        if (view == null) {
            val layoutInflater = LayoutInflater.from(context)
            view = layoutInflater.inflate(R.layout.layout_item_quantity_in, null)
            holder = QuantityInViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as QuantityInViewHolder?
        }

        holder?.bind(items[position])
        return view
    }

    private class QuantityInViewHolder(val itemView: View) {
        fun bind(quantityIn: String) {
            itemView.findViewById<TextView>(R.id.txtProductName).text = quantityIn
        }
    }

}
