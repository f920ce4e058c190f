/*
 * Holds subscription ids in one string rather than a list.
 */
package com.garlano.model

data class UpdateSubscriptionStatus(
    var subscriptionIds: String
)
