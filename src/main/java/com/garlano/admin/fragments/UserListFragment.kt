/*
 * Feeds a read-only list of users to UsersAdapter through the base; the list is empty until
 * updateData supplies one.
 */
package com.garlano.admin.fragments

import android.support.v4.app.FragmentActivity

import com.garlano.admin.adapters.UsersAdapter
import com.garlano.model.User

/**
 * A list of users.
 */
open class UserListFragment : RecyclerListFragment<List<User>>(ArrayList()) {

    override fun adapterFor(activity: FragmentActivity, items: List<User>) = UsersAdapter(activity, items)
}
