/*
 * Backs a spinner listing MilkItem products by milkName, using the same row layout and text view
 * id as the city and locality spinners. A row is inflated only when no recycled view is given. Its
 * holder is kept in the tag and rebinds the product for each position, and the drop-down list
 * reuses this getView through BaseAdapter's default.
 */
package com.garlano.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garlano.R
import com.garlano.model.MilkItem

class ProductSpinnerAdapter(val context: Context, val items: List<MilkItem>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: ProductViewHolder?

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_quantity_in, null)
            holder = ProductViewHolder(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ProductViewHolder?
        }

        holder?.bind(items[position])

        return convertView
    }

    /**
     * Returns the MilkItem itself, typed as Any.
     */
    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    private class ProductViewHolder(val itemView: View) {
        fun bind(milkItem: MilkItem) {
            itemView.findViewById<TextView>(R.id.txtProductName)
                    .text = milkItem.milkName
        }
    }
}
