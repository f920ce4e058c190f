/*
 * Complaint list response with status code and message; list may be null when absent.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class GetComplaintsResponse(
    @SerializedName("code") val code:Int = 0,
    @SerializedName("message") val message:String = "",
    @SerializedName("complain") val complain:List<ComplainItem>?
)
