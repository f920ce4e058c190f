/*
 * Wraps a reply carrying a status code, a message and a list of PaymentHistory records.
 */
package com.garlano.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "order" fills paymentHistory, which is nullable, so callers must handle null.
 */
data class PaymentHistoryResponse(
        @SerializedName("code") val code: Int = 0,
        @SerializedName("order") val paymentHistory: List<PaymentHistory>?,
        @SerializedName("message") val message: String = ""
)
