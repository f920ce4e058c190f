/*
 * Complaint submission body; reply defaults empty, other fields must be given.
 */
package com.garlano.model

data class ComplaintsRequest(
    val mobileNumber:String,
    val title:String,
    val complainMessage:String,
    val reply:String = ""
)
