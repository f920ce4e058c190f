/*
 * One report row: a milk name with its quantity and amount; city, locality and unit default to
 * empty.
 */
package com.garlano.model

data class Report(
    val milkName: String,
    val quantity: Float,
    val amount: Float,
    val cityName: String = "",
    val localityName: String = "",
    val unit: String = ""
)
