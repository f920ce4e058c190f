/*
 * Body for addCityLocality: the city name and the new locality's name.
 */
package com.garlano.model

data class AddLocalityRequest(
    val cityName: String,
    val localityName: String
)
