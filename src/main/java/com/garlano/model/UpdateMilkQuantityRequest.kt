/*
 * Pairs a date, kept as a string, with a float quantity.
 */
package com.garlano.model

data class UpdateMilkQuantityRequest(
    var date: String,
    var quantityToUpdate: Float
)
