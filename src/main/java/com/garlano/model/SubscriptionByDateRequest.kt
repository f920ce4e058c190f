/*
 * Carries a date range as two Long values, startDate and endDate.
 */
package com.garlano.model

data class SubscriptionByDateRequest(
    val startDate: Long,
    val endDate: Long
)
