/*
 * One notification record with a mobile number, a name, a date and a message.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class NotificationData(
    @SerializedName("id") val id: Int =0,
    @SerializedName("mobileNumber") val mobileNumber: String="",
    @SerializedName("name") val name: String="",
    @SerializedName("date") val date: Long,
    @SerializedName("notificationMessage") val notificationMessage: String = ""
)
