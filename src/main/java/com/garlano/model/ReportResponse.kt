/*
 * Carries a nullable list of Report rows and an id; code and message have defaults.
 */
package com.garlano.model

data class ReportResponse(
    val code: Int = 0,
    val id: Int,
    val report: List<Report>?,
    val message: String = ""
)
