/*
 * Wraps a response code, a message and one nullable subscription detail.
 */
package com.garlano.model

data class GetSubscriptionDetailResponse(
    val code: Int = 0,
    val subscription: Subscription?,
    val message: String = ""
)
