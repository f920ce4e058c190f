/*
 * Request body for addCity, carrying just the new city's name.
 */
package com.garlano.model

data class AddCityRequest(
    val cityName: String
)
