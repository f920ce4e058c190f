// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter (not served by any registry): a
// RecyclerView adapter made of sections, each an optional header row followed by its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The layouts of a section's rows; a section without a header layout has no header row. */
class SectionParameters private constructor(val itemResourceId: Int, val headerResourceId: Int?) {

    class Builder {
        private var itemResourceId = 0
        private var headerResourceId: Int? = null

        fun itemResourceId(itemResourceId: Int): Builder = apply { this.itemResourceId = itemResourceId }

        fun headerResourceId(headerResourceId: Int): Builder = apply { this.headerResourceId = headerResourceId }

        fun build(): SectionParameters = SectionParameters(itemResourceId, headerResourceId)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

/**
 * Unlike the library's sections, this one has no footer, no loading, failed or empty state and no
 * visibility switch, so the adapter always shows every section's header and all of its items.
 */
abstract class StatelessSection(val sectionParameters: SectionParameters) {

    val hasHeader: Boolean
        get() = sectionParameters.headerResourceId != null

    /** Rows this section takes in the adapter: its header (if any) and its items. */
    val sectionItemsTotal: Int
        get() = getContentItemsTotal() + if (hasHeader) 1 else 0

    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View?): RecyclerView.ViewHolder

    /** [position] counts within this section's items. */
    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int)

    open fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder =
            throw UnsupportedOperationException("This section has a header layout but no header view holder")

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
    }
}

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections = mutableListOf<StatelessSection>()

    /**
     * Returns nothing here, while the library's addSection returns the generated tag under which
     * it stored the section.
     */
    fun addSection(section: StatelessSection) {
        sections.add(section)
    }

    override fun getItemCount(): Int = sections.sumOf { it.sectionItemsTotal }

    /** Two view types per section: 2 * index for its header, 2 * index + 1 for its items. */
    override fun getItemViewType(position: Int): Int {
        val (index, itemPosition) = locate(position)
        return 2 * index + if (itemPosition < 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        val isHeader = viewType % 2 == 0
        val layout = if (isHeader) section.sectionParameters.headerResourceId!! else section.sectionParameters.itemResourceId
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return if (isHeader) section.getHeaderViewHolder(view) else section.getItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, itemPosition) = locate(position)
        if (itemPosition < 0) {
            sections[index].onBindHeaderViewHolder(holder)
        } else {
            sections[index].onBindItemViewHolder(holder, itemPosition)
        }
    }

    /** The section holding adapter [position] and the item position within it (-1 for its header). */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        sections.forEachIndexed { index, section ->
            val total = section.sectionItemsTotal
            if (position < start + total) {
                return Pair(index, position - start - if (section.hasHeader) 1 else 0)
            }
            start += total
        }
        throw IndexOutOfBoundsException("Position $position is past the last section")
    }
}
