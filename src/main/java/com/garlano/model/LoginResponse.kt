/*
 * Carries a login response code, a message and a single non-null user read from the JSON key user.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("user")
    val user: User
)
