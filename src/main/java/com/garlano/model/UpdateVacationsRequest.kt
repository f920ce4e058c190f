/*
 * Holds vacation dates in a single string, not a list of dates.
 */
package com.garlano.model

data class UpdateVacationsRequest(
    var vacationDates: String
)
