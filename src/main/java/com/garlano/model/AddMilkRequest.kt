package com.garlano.model

/**
 * Body for addMilkPlan: the plan's id, name, rate and unit.
 */
data class AddMilkRequest(
    val milkId: Int,
    val milkName: String,
    val rate: Int,
    val unit: String
)
