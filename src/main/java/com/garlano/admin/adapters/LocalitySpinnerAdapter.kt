/*
 * Feeds a spinner from a plain list of locality names, one text row per string. A row is inflated
 * only when no recycled view is supplied. Its holder is kept in the view's tag and rebinds the
 * text for each position, and BaseAdapter's default drop-down view reuses the same getView.
 */
package com.garlano.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garlano.R

class LocalitySpinnerAdapter(val context: Context, val items: List<String>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: LocalityViewHolder?

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_quantity_in, null)
            holder = LocalityViewHolder(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as LocalityViewHolder?
        }

        holder?.bind(items[position])

        return convertView
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Position doubles as the id, so ids change when the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    private class LocalityViewHolder(val itemView: View) {
        fun bind(localityName: String) {
            itemView.findViewById<TextView>(R.id.txtProductName)
                    .text = localityName
        }
    }
}
