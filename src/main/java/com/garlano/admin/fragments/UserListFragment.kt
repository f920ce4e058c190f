package com.garlano.admin.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garlano.admin.adapters.UsersAdapter
import com.garlano.model.User

/**
 * A list of users; data handed over before the view exists is shown once it is created.
 */
open class UserListFragment : Fragment() {

    private var users: List<User> = ArrayList()
    private var recyclerUsers: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerUsers = RecyclerView(inflater.context)
        recyclerUsers!!.layoutManager = LinearLayoutManager(inflater.context)
        showData()
        return recyclerUsers
    }

    override fun onDestroyView() {
        recyclerUsers = null
        super.onDestroyView()
    }

    fun updateData(users: List<User>) {
        this.users = users
        showData()
    }

    // UsersAdapter casts its context to an Activity, so it gets the hosting activity.
    private fun showData() {
        recyclerUsers?.adapter = UsersAdapter(activity!!, users)
    }
}
