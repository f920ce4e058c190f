/*
 * Generic server reply holding a numeric code and a message.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class MyResponse (
    @SerializedName("code") val code : Int=0,
    @SerializedName("message") val message : String="",
)
