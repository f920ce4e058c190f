/*
 * Lists users on two tabs, active and inactive, in a ViewPager whose adapter holds the fragments.
 * Users are fetched once, in onCreate, and then split by status and sorted into activeUsers and
 * inActiveUsers. updateFragmentData hands the matching list to the fragment at a page. The lists
 * live here, not in the fragments, so the page change listener pushes them again each time a tab
 * is selected. Pending requests stay in compositeDisposable until onDestroy.
 */
package com.garlano.admin.activities

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.evnevik.kotlin.samples.retrofit.data.kotlin.RestApiRepositoryProvider
import com.garlano.R
import com.garlano.admin.adapters.ManageUsersPagerAdapter
import com.garlano.admin.fragments.ActiveUserFragment
import com.garlano.admin.fragments.InactiveUserFragment
import com.garlano.apis.ApiConstants
import com.garlano.helper.MyProgressHelper
import com.garlano.model.GetUserResponse
import com.garlano.model.User

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_manage_users.*

import org.jetbrains.anko.startActivity

class ManageUsersActivity : AppCompatActivity(), View.OnClickListener {
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Replaced on each load, not edited. A fragment keeps whichever list object was current when
     * its page was last updated.
     */
    private var activeUsers: MutableList<User> = ArrayList()
    private var inActiveUsers: MutableList<User> = ArrayList()
    /**
     * Set in setupViewPager during onCreate, before any user data can arrive.
     */
    private var pagerAdapter: ManageUsersPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_users)
        setSupportActionBar(toolbar)
        toolbar.findViewById<TextView>(R.id.txtTitle).text = getString(R.string.users)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        actionAddUser.setOnClickListener(this)
        setupViewPager()
        callGetUser()
    }

    private fun setupViewPager() {
        pagerAdapter = ManageUsersPagerAdapter(this, supportFragmentManager)
        viewpagerUser.adapter = pagerAdapter
        tabsUsers.setupWithViewPager(viewpagerUser)
        // Only onPageSelected does work: it fills the newly shown tab with the latest lists.
        viewpagerUser.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateFragmentData(position)
            }

        })

    }

    private fun updateFragmentData(position: Int) {
        // fragment is null when pagerAdapter is null, and both type checks then skip it. A
        // fragment of either class receives its own list.
        val fragment = pagerAdapter?.getRegisteredFragment(position)
        if (fragment is ActiveUserFragment) {
            fragment.updateData(activeUsers)
        }
        if (fragment is InactiveUserFragment) {
            fragment.updateData(inActiveUsers)
        }
    }

    /**
     * Shows the blocking progress dialog, which both callbacks close. A failed call only logs the
     * error and leaves the lists as they were.
     */
    private fun callGetUser() {
        MyProgressHelper.start(this)
        val repository = RestApiRepositoryProvider.provideRestApiRepository()
        compositeDisposable.add(repository.getUsers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ getUserResponse ->
                    MyProgressHelper.stop()
                    processGetUserResponse(getUserResponse)
                }, { e ->
                    e.printStackTrace()
                    MyProgressHelper.stop()
                }))
    }

    private fun processGetUserResponse(userResponse: GetUserResponse?) {
        if (userResponse?.code == ApiConstants.SUCCESS) {
            val users = userResponse.users
            // Status must match exactly. A user whose status is neither "Active" nor "Inactive",
            // or differs only in case, lands in neither tab. Each list is sorted by name.
            activeUsers = users.filter { it.status == "Active" }.sortedBy { it.name }.toMutableList()
            inActiveUsers = users.filter { it.status == "Inactive" }.sortedBy { it.name }.toMutableList()
            // Only the visible page is pushed after loading; the other page gets its list when it
            // is selected.
            updateFragmentData(viewpagerUser.currentItem)
        } else {
            Toast.makeText(this, userResponse?.message!!, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the add screen without asking for a result, so returning from it does not
            // reload this list.
            R.id.actionAddUser -> startActivity<AddUserActivity>()
        }
    }

    override fun onDestroy() {
        // Disposes of any request still running, so its callback cannot update views after the
        // activity is gone.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
