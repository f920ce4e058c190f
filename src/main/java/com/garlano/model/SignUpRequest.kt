/*
 * Holds the mutable fields gathered to register a user; userType falls back to "Standard" when it
 * is omitted.
 */
package com.garlano.model

data class SignUpRequest (
    var name: String,
    var mobileNumber: String,
    var password: String,
    var cityName: String,
    var localityName: String,
    var address: String,
    var deliveryAddress: String,
    var deliveryBoy: String,
    var userType: String = "Standard"
)
