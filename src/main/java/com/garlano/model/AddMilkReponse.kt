/*
 * Reply to adding or deleting a milk plan, with a nullable milk item.
 */
package com.garlano.model

data class AddMilkReponse(
    val code: Int = 0,
    val milk: MilkItem?,
    val message: String = ""
)
