/*
 * Carries the single date for a vacation cancellation request.
 */
package com.garlano.model

data class CancelVacationsRequest(
    var cancelVacationDate: String
)
