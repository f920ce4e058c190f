/*
 * Holds a response code, a message and a nullable list of subscription items.
 */
package com.garlano.model

data class GetUserSubscriptionDatesResponse(
    val code: Int = 0,
    val subscription: List<SubscriptionItem>?,
    val message: String = ""
)
