/*
 * Supplies ViewSubscriptionAdapter to the base list, starting from an empty ArrayList until
 * updateData hands over the activity's rows.
 */
package com.garlano.admin.fragments

import android.support.v4.app.FragmentActivity

import com.garlano.admin.adapters.ViewSubscriptionAdapter
import com.garlano.model.ViewSubscription

/**
 * A list of subscription days. The list is kept, not copied: a row the adapter removes is gone from
 * the activity's list too. ViewSubscriptionAdapter casts its context to ViewSubscriptionActivity.
 */
open class SubscriptionListFragment : RecyclerListFragment<MutableList<ViewSubscription>>(ArrayList()) {

    /**
     * Runs on each view creation and each updateData, every time wrapping the same list object in
     * a new adapter.
     */
    override fun adapterFor(activity: FragmentActivity, items: MutableList<ViewSubscription>) =
            ViewSubscriptionAdapter(activity, items)
}
