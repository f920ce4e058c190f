/*
 * Holds a response code, a message and a nullable list of view subscriptions.
 */
package com.garlano.model

data class GetViewSubscriptionResponse(
    val code: Int = 0,
    val subscription: List<ViewSubscription>?,
    val message: String = ""
)
