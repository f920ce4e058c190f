/*
 * Renders one city as a section of a sectioned RecyclerView: a header row with the city heading
 * and one row per locality name, each with a delete icon. Tapping an icon opens a confirmation
 * through AlertDialogHelper. Only a confirmed answer calls back into the hosting
 * DeliveryLocationsActivity, which then deletes either the whole city or a single locality under
 * this heading. The context passed in must therefore be that activity.
 */
package com.garlano.admin.adapters

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draderex.kotlinsamples.AlertDialogHelper
import com.garlano.R
import com.garlano.admin.activities.DeliveryLocationsActivity
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class DeliveryLocationSection(private val context: Context, private val heading: String, private val items: List<String>) : StatelessSection(SectionParameters.builder().itemResourceId(R.layout.layout_item_locality).headerResourceId(R.layout.layout_item_city).build()) {

    override fun getContentItemsTotal(): Int {
        return items.size
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * Position here indexes this section's items list, and the click listener captures it at bind
     * time. Rebinding a recycled row replaces the listener, so the icon acts on the locality now
     * shown.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val itemViewHolder = holder as ItemViewHolder

        itemViewHolder.bind(items[position])

        itemViewHolder.itemView.findViewById<ImageView>(R.id.imgDeleteLocality)
                .setOnClickListener {
                    openDeletePopup(false, items[position])
                }

    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerViewHolder = holder as HeaderViewHolder

        headerViewHolder.bind(heading)

        headerViewHolder.itemView.findViewById<ImageView>(R.id.imgDeleteCity)
                .setOnClickListener {
                    // The locality name is not read on the city path, so an empty string is
                    // passed.
                    openDeletePopup(true, "")
                }
    }

    private fun openDeletePopup(isCity: Boolean, localityName: String) {
        // The cast to Activity, and the later cast to DeliveryLocationsActivity, throw
        // ClassCastException if the section was built with another kind of context.
        AlertDialogHelper.showOption(context as Activity,
                context.getString(R.string.are_you_sure_want_delete),
                (object : AlertDialogHelper.ConfirmPopup {
                    override fun onConfirm(isConfirm: Boolean) {
                        if (isConfirm) {
                            if (isCity) {
                                (context as DeliveryLocationsActivity).deleteCity(heading)
                            } else {
                                (context as DeliveryLocationsActivity).deleteLocality(heading, localityName)
                            }
                        }
                    }
                })
        )
    }

    private class HeaderViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView) {
        fun bind(title: String) {
            itemView.findViewById<TextView>(R.id.txtCityName)
                    .text = title
        }
    }

    private class ItemViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView) {
        fun bind(localityName: String) {
            itemView.findViewById<TextView>(R.id.txtLocalityName)
                    .text = localityName
        }
    }
}
