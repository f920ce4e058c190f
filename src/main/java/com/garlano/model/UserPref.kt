/*
 * Keeps the current user's profile strings in Kotpref-backed shared preferences, each defaulting
 * to an empty string.
 */
package com.garlano.model

import com.chibatching.kotpref.KotprefModel

object UserPref : KotprefModel(){
    var address by stringPref("")
    var mobileNumber by stringPref("")
    var name by stringPref("")
    var userType by stringPref("")
    var cityName by stringPref("")
    var localityName by stringPref("")
}
