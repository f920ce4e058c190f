package com.garlano.model

// Request model for report by date API
data class ReportByDateRequest(
    val startDate: String,
    val endDate: String
)
