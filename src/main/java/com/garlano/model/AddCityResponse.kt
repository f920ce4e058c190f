/*
 * Reply to the city and locality add and delete calls: a status code and a message.
 */
package com.garlano.model

data class AddCityResponse(
    val code: Int = 0,
    val message: String = ""
)
