/*
 * Notification payload naming a sending user and message, both defaulting empty.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class FirebaseNotificationData(
    @SerializedName("fromUser") val fromUser:String = "",
    @SerializedName("message") val message:String = ""
)
