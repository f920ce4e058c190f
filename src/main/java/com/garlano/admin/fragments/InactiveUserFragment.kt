/*
 * Another UserListFragment with only a factory; its list and adapter come from the base.
 */
package com.garlano.admin.fragments

class InactiveUserFragment : UserListFragment() {

    companion object {
        fun newInstance(): InactiveUserFragment {
            return InactiveUserFragment()
        }
    }
}
