/*
 * Provides three tabs, scheduled, delivered and paused, each backed by its own fragment, with
 * titles taken from string resources. While a page is instantiated, its fragment is recorded by
 * position, so callers can reach the live fragment through getRegisteredFragment until destroyItem
 * drops it.
 */
package com.garlano.admin.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

import com.garlano.R
import com.garlano.admin.fragments.ActiveUserFragment
import com.garlano.admin.fragments.DeliveredSubscriptionFragment
import com.garlano.admin.fragments.ScheduledSubscriptionFragment
import com.garlano.admin.fragments.VacationsSubscriptionFragment

class ViewSubscriptionPagerAdapter(val context: Context, val manager: FragmentManager) :
    FragmentPagerAdapter(manager) {

    /**
     * Replaced in init, so there is always one title per tab.
     */
    var subscriptionTypes: ArrayList<String> = ArrayList()
    var registeredFragments: SparseArray<Fragment> = SparseArray()


    init {
        subscriptionTypes = arrayListOf(
            context.getString(R.string.scheduled),
            context.getString(R.string.delivered),
            context.getString(R.string.pause)
        )
    }

    /**
     * getCount returns 3, so the pager only asks for positions 0 to 2. The else branch covers any
     * other position.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return ScheduledSubscriptionFragment.newInstance()
            1 -> return DeliveredSubscriptionFragment.newInstance()
            2 -> return VacationsSubscriptionFragment.newInstance()
            else -> return ActiveUserFragment.newInstance()
        }
    }

    override fun getCount(): Int {
        return subscriptionTypes.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return subscriptionTypes[position]
    }

    /**
     * super returns either the fragment the FragmentManager already holds for this position or a
     * new one from getItem. Recording the returned object keeps the map pointing at the fragment
     * that is actually shown.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The entry is removed before the page is torn down, so a destroyed fragment is never
        // returned.
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }


    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    fun getRegisteredFragment(position: Int): Fragment? {
        return registeredFragments.get(position)
    }

}
