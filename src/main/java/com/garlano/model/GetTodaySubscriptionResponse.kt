/*
 * Holds a response code, a message and a nullable list of today's subscriptions.
 */
package com.garlano.model

data class GetTodaySubscriptionResponse(
    val code: Int = 0,
    val subscription: List<TodaySubscription>?,
    val message: String = ""
)
