/*
 * Bundles profile fields with the old and new password for a password change.
 */
package com.garlano.model

data class ChangePasswordRequest(
    var name: String,
    var mobileNumber: String,
    var oldPassword: String,
    var password: String,
    var address: String,
    var deliveryAddress: String,
    var userType: String
)
