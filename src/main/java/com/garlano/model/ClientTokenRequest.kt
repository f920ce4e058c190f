/*
 * Gson-serialized pair of mobile number and client token, each defaulting to empty.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class ClientTokenRequest(
    @SerializedName("mobileNumber") val mobileNumber:String = "",
    @SerializedName("clientToken") val clientToken:String= ""
)
