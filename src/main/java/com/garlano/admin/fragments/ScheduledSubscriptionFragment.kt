/*
 * Subclasses SubscriptionListFragment without changing any behaviour, and newInstance creates it
 * without passing any arguments.
 */
package com.garlano.admin.fragments

class ScheduledSubscriptionFragment : SubscriptionListFragment() {

    companion object {
        fun newInstance(): ScheduledSubscriptionFragment {
            return ScheduledSubscriptionFragment()
        }
    }
}
