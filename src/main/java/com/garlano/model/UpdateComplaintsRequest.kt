/*
 * Complaint data with a default on every field; only reply is mutable and may be null.
 */
package com.garlano.model

data class UpdateComplaintsRequest(
    val date: Long = 0,
    val complainMessage: String = "",
    val mobileNumber: String = "",
    val id: Int = 0,
    val title: String = "",
    var reply: String? = ""
)
