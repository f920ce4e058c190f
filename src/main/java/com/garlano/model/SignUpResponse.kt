/*
 * Carries the sign-up reply, with its fields bound to the JSON keys code, message and user.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class SignUpResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("user")
    val user: User
)
