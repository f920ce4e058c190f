/*
 * Lists Report entries in a RecyclerView, one row per report showing its product name, its
 * quantity with unit, and its amount. onCreateViewHolder creates the rows, and bind fills them
 * again each time RecyclerView reuses them.
 */
package com.garlano.admin.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlano.R
import com.garlano.model.Report

class ReportAdapter(val context: Context, val reports: List<Report>): RecyclerView.Adapter<ReportAdapter.ReportViewHolder>() {
    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
        holder.bind(reports[position])
    }

    override fun getItemCount(): Int {
        return reports.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // attachment to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_report, parent, false)
        return ReportViewHolder(view)
    }

    class ReportViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(report: Report) {
            itemView.findViewById<TextView>(R.id.txtProductName)
                    .text = report.milkName
            // For quantity 2 and unit L this shows Quantity: 2 L, and an amount of 60 shows Price
            // Rs: 60.
            itemView.findViewById<TextView>(R.id.txtQuantity)
                    .text = "Quantity: ${report.quantity} ${report.unit}"
            itemView.findViewById<TextView>(R.id.txtPrice)
                    .text = "Price Rs: ${report.amount}"
        }
    }
}
