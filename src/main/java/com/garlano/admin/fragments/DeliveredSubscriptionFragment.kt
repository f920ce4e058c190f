/*
 * A SubscriptionListFragment whose only addition is a factory returning a fresh instance.
 */
package com.garlano.admin.fragments

class DeliveredSubscriptionFragment : SubscriptionListFragment() {

    companion object {
        fun newInstance(): DeliveredSubscriptionFragment {
            return DeliveredSubscriptionFragment()
        }
    }
}
