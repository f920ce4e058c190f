/*
 * Maps the JSON key user onto the non-null users list, alongside code and message.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class GetUserResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("user")
    val users: List<User>
)
