/*
 * Holds payment parameters with their checksum hash; the upper-case property names are also the
 * serialized keys, since no other key names are set.
 */
package com.garlano.model

data class ChecksumResponse(
    val MID:String,
    val CUST_ID:String,
    val MOBILE_NO:String,
    val EMAIL:String,
    val ORDER_ID:String,
    val CHANNEL_ID:String,
    val TXN_AMOUNT:String,
    val WEBSITE:String,
    val CALLBACK_URL:String,
    val INDUSTRY_TYPE_ID:String,
    val CHECKSUMHASH:String
)
