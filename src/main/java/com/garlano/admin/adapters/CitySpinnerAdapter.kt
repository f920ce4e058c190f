/*
 * Shows a list of City objects in a spinner, one text row per city showing its cityName. getView
 * inflates a row only when no recycled view is passed in, keeps a holder in the view's tag, and
 * binds the city at the requested position. BaseAdapter's default drop-down rows reuse getView, so
 * the closed spinner and its open list look the same.
 */
package com.garlano.admin.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.garlano.R
import com.garlano.model.City

class CitySpinnerAdapter(val context: Context, val items: List<City>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: CityViewHolder?

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_quantity_in, null)
            holder = CityViewHolder(convertView!!)
            convertView.tag = holder
        } else {
            holder = convertView.tag as CityViewHolder?
        }

        holder?.bind(items[position])

        return convertView
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so position 3 yields id 3, and ids shift whenever the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    private class CityViewHolder(val itemView: View) {
        fun bind(city: City) {
            itemView.findViewById<TextView>(R.id.txtProductName)
                    .text = city.cityName
        }
    }
}
