/*
 * Reply to generateChecksum: a status code, a nullable ChecksumResponse and a message.
 */
package com.garlano.model

data class PtmChecksumResponse(
    val code: Int = 0,
    val checksumResponse: ChecksumResponse?,
    val message: String = ""
)
