/*
 * Request data made of ten uppercase-named String values, all required since none has a default or
 * accepts null.
 */
package com.garlano.model

data class PtmChecksumRequest(
        val MID: String,
        val CUST_ID: String,
        val MOBILE_NO: String,
        val ORDER_ID: String,
        val CHANNEL_ID: String,
        val TXN_AMOUNT: String,
        val WEBSITE: String,
        val CALLBACK_URL: String,
        val INDUSTRY_TYPE_ID: String,
        val PRODUCT_NAME: String
)
