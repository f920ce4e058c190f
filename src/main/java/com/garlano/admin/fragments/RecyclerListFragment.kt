/*
 * Builds a RecyclerView in code with a vertical LinearLayoutManager. The subclass supplies a fresh
 * adapter each time the view is created or updateData is called.
 */
package com.garlano.admin.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A list shown through the adapter that [adapterFor] makes; data handed over before the view exists
 * is shown once it is created.
 */
abstract class RecyclerListFragment<L : List<*>>(private var items: L) : Fragment() {

    /**
     * Held only between onCreateView and onDestroyView, and null outside that window.
     */
    private var recyclerItems: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerItems = RecyclerView(inflater.context)
        recyclerItems!!.layoutManager = LinearLayoutManager(inflater.context)
        showData()
        return recyclerItems
    }

    override fun onDestroyView() {
        recyclerItems = null
        super.onDestroyView()
    }

    fun updateData(items: L) {
        this.items = items
        showData()
    }

    /** The adapters cast their context to the hosting activity, so they get it rather than the fragment's context. */
    protected abstract fun adapterFor(activity: FragmentActivity, items: L): RecyclerView.Adapter<*>

    private fun showData() {
        // When no view exists, the safe call skips the whole assignment, so adapterFor and
        // activity!! run only while the view is alive. updateData before onCreateView just stores
        // the list.
        recyclerItems?.adapter = adapterFor(activity!!, items)
    }
}
