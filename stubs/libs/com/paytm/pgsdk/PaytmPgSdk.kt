// Stand-in for the Paytm payment SDK com.paytm.pgsdk (not served by any registry). No payment is
// ever made: every transaction answers through the callback's cancel path (unpaid). Only a test may
// make one transaction answer paid, by setting PaytmPGService.testResponse.
package com.paytm.pgsdk

import android.content.Context
import android.os.Bundle

/** The order's request parameters (ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...). */
class PaytmOrder(val requestParamMap: Map<String, String>)

interface PaytmPaymentTransactionCallback {
    fun someUIErrorOccurred(inErrorMessage: String)
    fun onTransactionResponse(inResponse: Bundle)
    fun networkNotAvailable()
    fun clientAuthenticationFailed(inErrorMessage: String)
    fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String)
    fun onBackPressedCancelTransaction()
    fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle)
}

class PaytmPGService private constructor() {

    private var order: PaytmOrder? = null

    /**
     * The certificate is ignored here, whereas the Paytm SDK uses it to authenticate the client.
     */
    fun initialize(order: PaytmOrder, certificate: Any?) {
        this.order = order
    }

    fun startPaymentTransaction(context: Context, hideHeader: Boolean, sendAllChecksumResponseParamsToPG: Boolean,
                                callback: PaytmPaymentTransactionCallback) {
        val order = this.order
        if (order == null) {
            callback.someUIErrorOccurred("Payment order is not initialized")
            return
        }
        // The real SDK opens the gateway's payment page. This stub shows no page and answers at
        // once, on the calling thread.
        val paid = testResponse
        if (paid != null) {
            testResponse = null
            // as a gateway's response does, echo the order's fields the test's Bundle leaves out
            mapOf("ORDERID" to "ORDER_ID", "MID" to "MID", "TXNAMOUNT" to "TXN_AMOUNT", "CHECKSUMHASH" to "CHECKSUMHASH")
                    .forEach { (key, field) -> if (!paid.containsKey(key)) paid.putString(key, order.requestParamMap[field]) }
            callback.onTransactionResponse(paid)
            return
        }
        val message = "No payment made: the payment service is not available"
        val response = Bundle()
        response.putString("ORDERID", order.requestParamMap["ORDER_ID"])
        response.putString("STATUS", "TXN_FAILURE")
        response.putString("RESPMSG", message)
        callback.onTransactionCancel(message, response)
    }

    companion object {
        /**
         * TEST-ONLY hook. When a test sets a response Bundle here, the next startPaymentTransaction
         * answers paid with it (onTransactionResponse) and clears the hook, so one setting pays for
         * one transaction only. Nothing in the app or a run may set it. Like a real gateway's answer,
         * the response carries the order's ORDERID, MID, TXNAMOUNT and CHECKSUMHASH: those the Bundle
         * lacks are copied from the order given to initialize.
         */
        @JvmStatic
        var testResponse: Bundle? = null

        /**
         * Production and staging give identical services here, whereas the real SDK points them at
         * different gateway servers.
         */
        @JvmStatic
        fun getProductionService(): PaytmPGService = PaytmPGService()

        @JvmStatic
        fun getStagingService(): PaytmPGService = PaytmPGService()
    }
}

/** The SDK's logger: forwards to android.util.Log. */
object Log {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        android.util.Log.d(tag, msg.toString())
    }
}
