/*
 * Date-range request with optional city, locality and mobile number filters that default to empty.
 */
package com.garlano.model

data class PDFSubscriptionByDateRequest (
    val startDate: String,
    val endDate: String,
    val city: String = "",
    val locality: String = "",
    val mobileNumber: String = "",
)
