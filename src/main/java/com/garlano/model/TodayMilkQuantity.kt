/*
 * Holds one milk's total quantity and total price as Floats.
 */
package com.garlano.model

data class TodayMilkQuantity(
    val milkName: String,
    val totalQuantity: Float,
    val totalPrice: Float
)
