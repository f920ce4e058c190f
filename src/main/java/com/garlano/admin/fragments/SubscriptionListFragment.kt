package com.garlano.admin.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garlano.admin.adapters.ViewSubscriptionAdapter
import com.garlano.model.ViewSubscription

/**
 * A list of subscription days; data handed over before the view exists is shown once it is created.
 */
open class SubscriptionListFragment : Fragment() {

    private var viewSubscriptions: MutableList<ViewSubscription> = ArrayList()
    private var recyclerSubscriptions: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerSubscriptions = RecyclerView(inflater.context)
        recyclerSubscriptions!!.layoutManager = LinearLayoutManager(inflater.context)
        showData()
        return recyclerSubscriptions
    }

    override fun onDestroyView() {
        recyclerSubscriptions = null
        super.onDestroyView()
    }

    /**
     * The list is kept, not copied: a row the adapter removes is gone from the activity's list too.
     */
    fun updateData(viewSubscriptions: MutableList<ViewSubscription>) {
        this.viewSubscriptions = viewSubscriptions
        showData()
    }

    // ViewSubscriptionAdapter casts its context to the hosting ViewSubscriptionActivity.
    private fun showData() {
        recyclerSubscriptions?.adapter = ViewSubscriptionAdapter(activity!!, viewSubscriptions)
    }
}
