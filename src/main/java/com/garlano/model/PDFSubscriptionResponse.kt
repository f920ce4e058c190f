/*
 * Reply holding a single url string, which is empty by default.
 */
package com.garlano.model

data class PDFSubscriptionResponse(
    val url: String = ""
)
