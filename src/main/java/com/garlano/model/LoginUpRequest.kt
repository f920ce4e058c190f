/*
 * Mobile number and password pair sent as a login request.
 */
package com.garlano.model

data class LoginUpRequest (
    var mobileNumber: String,
    var password: String,
)
