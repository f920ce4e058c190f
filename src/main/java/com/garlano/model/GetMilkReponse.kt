/*
 * Carries a code, a message and a nullable list of milk items, each field bound to its JSON key by
 * Gson annotations.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class GetMilkReponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("milk")
    val milk: List<MilkItem>?,
    @SerializedName("message")
    val message: String = ""
)
