/*
 * Holds a response code, message and a nullable list of current subscriptions.
 */
package com.garlano.model

data class GetCurrentSubscriptionResponse(
    val code: Int = 0,
    val subscription: List<Subscription>?,
    val message: String = ""
)
