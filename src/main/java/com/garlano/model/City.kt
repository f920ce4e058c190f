/*
 * Names a city by id; its locality list may be null.
 */
package com.garlano.model

data class City(
    val id: Int,
    val cityName: String,
    val localityName: List<String>?
)
