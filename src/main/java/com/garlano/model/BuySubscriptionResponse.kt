/*
 * Holds a subscription-purchase reply parsed by Gson from the code, subscription and message keys;
 * subscription is nullable.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class BuySubscriptionResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("subscription")
    val subscription: BuySubscription?,
    @SerializedName("message")
    val message: String = ""
)
