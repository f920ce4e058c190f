/*
 * A UserListFragment that adds nothing but a factory for a new instance.
 */
package com.garlano.admin.fragments

class ActiveUserFragment : UserListFragment() {

    companion object {
        fun newInstance(): ActiveUserFragment {
            return ActiveUserFragment()
        }
    }
}
