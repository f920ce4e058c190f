/*
 * Supplies the two tabs of a user-management pager, active users at position 0 and inactive users
 * at position 1, with titles from string resources. Instantiation and destruction are intercepted
 * so registeredFragments mirrors the fragments the pager currently holds. This lets callers reach
 * a live page through getRegisteredFragment.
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
import com.garlano.admin.fragments.InactiveUserFragment

class ManageUsersPagerAdapter(val context: Context, val manager: FragmentManager): FragmentPagerAdapter(manager) {

    var usersTypes = ArrayList<String>()
    // Fragments currently instantiated by the pager, keyed by position
    var registeredFragments: SparseArray<Fragment> = SparseArray()

    init {
        // Title order must match the order in getItem, and the size of this list sets the page
        // count.
        usersTypes = arrayListOf(context.getString(R.string.active_users),
                context.getString(R.string.inactive_users))
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ActiveUserFragment.newInstance()
            1 -> InactiveUserFragment.newInstance()
            else -> ActiveUserFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return usersTypes[position]
    }

    override fun getCount(): Int {
        return usersTypes.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, so recording it here also covers restored pages.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /**
     * Null for a page that is not instantiated yet.
     */
    fun getRegisteredFragment(position: Int): Fragment? {
        return registeredFragments.get(position)
    }
}
