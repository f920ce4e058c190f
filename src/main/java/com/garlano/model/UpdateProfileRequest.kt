/*
 * Carries a user's profile and delivery details; only userType has a default, "Standard".
 */
package com.garlano.model

data class UpdateProfileRequest(
    var name: String,
    var mobileNumber: String,
    var cityName: String,
    var localityName: String,
    var address: String,
    var deliveryAddress: String,
    var deliveryBoy: String,
    var userType: String = "Standard"
)
