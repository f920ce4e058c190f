/*
 * A SubscriptionListFragment subclass with just a factory; its rows come through updateData like
 * the others.
 */
package com.garlano.admin.fragments

class VacationsSubscriptionFragment : SubscriptionListFragment() {

    companion object {
        fun newInstance(): VacationsSubscriptionFragment {
            return VacationsSubscriptionFragment()
        }
    }
}
