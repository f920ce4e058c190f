/*
 * Server reply wrapping a code, a message and a list of notifications.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class NotificationResponse (
    @SerializedName("code") val code : Int=0,
    @SerializedName("notification") val  notification: List<NotificationData>?,
    @SerializedName("message") val message : String="",
)
