/*
 * Runs a Paytm payment. The server's checksum response becomes the parameter map of a PaytmOrder,
 * which is started through the Paytm PG service. A completed response is parsed into a
 * PtmTransaction for onTransactionSuccess. A cancelled transaction calls onTransactionError, while
 * UI, network, authentication and page-load errors only show a toast.
 */
package com.garlano.helper

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPGService
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.garlano.R
import com.garlano.model.ChecksumResponse
import com.garlano.model.PtmTransaction

class PaytmPaymentHelper(val context:Context) {


	fun startTransaction(checksumResponse: ChecksumResponse?, ptmTransactionListener: PtmTransactionListener){

		// Both sides of the comparison are the same literal, so the production service is always
		// chosen.
		val activityResultService = if("live".equals("live",true)) PaytmPGService.getProductionService() else PaytmPGService.getStagingService()
		val gson = GsonBuilder().create()

		// Gson serialises the response and reads it back as a string map, so each serialised field
		// name becomes a Paytm order parameter.
		val map = gson.fromJson<Map<String, String>>(gson.toJson(checksumResponse), object : TypeToken<Map<String, String>>() {
			}.type
		)

		val order = PaytmOrder(map)
		activityResultService.initialize(order, null)
		// Results arrive only through the callback object passed here.
		activityResultService.startPaymentTransaction(context, true, true,
			object: PaytmPaymentTransactionCallback {
				override fun someUIErrorOccurred(inErrorMessage: String) {
					Toast.makeText(context, inErrorMessage, Toast.LENGTH_SHORT).show()
				}

				override fun onTransactionResponse(inResponse: Bundle) {
					Log.d("LOG", "Payment Transaction : $inResponse")
					// Every response bundle is forwarded as a success, so the listener must check
					// the STATUS and RESPCODE fields for the outcome; a missing key gives a null
					// string.
					val payTm = PtmTransaction(inResponse.getString("CURRENCY"),inResponse.getString("GATEWAYNAME"),inResponse.getString("RESPMSG"),
						inResponse.getString("PAYMENTMODE"),inResponse.getString("MID"),inResponse.getString("RESPCODE"),
						inResponse.getString("TXNID"),inResponse.getString("TXNAMOUNT"),inResponse.getString("ORDERID"),
						inResponse.getString("BANKTXNID"),inResponse.getString("STATUS"),inResponse.getString("TXNDATE"),
						inResponse.getString("CHECKSUMHASH"))
					ptmTransactionListener.onTransactionSuccess(payTm)
				}

				override fun networkNotAvailable() {
					Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show()
				}

				override fun clientAuthenticationFailed(inErrorMessage: String) {
					Toast.makeText(context, inErrorMessage, Toast.LENGTH_SHORT).show()
				}

				override fun onErrorLoadingWebPage(iniErrorCode: Int, inErrorMessage: String, inFailingUrl: String) {
					Toast.makeText(context, inErrorMessage, Toast.LENGTH_SHORT).show()
				}

				override fun onBackPressedCancelTransaction() {

				}

				// This is the only callback that reports failure to the listener.
				override fun onTransactionCancel(inErrorMessage: String, inResponse: Bundle) {
					Log.d("LOG", "Payment Transaction Failed $inErrorMessage")
					Toast.makeText(context, "Payment Transaction Failed ", Toast.LENGTH_LONG).show()
					ptmTransactionListener.onTransactionError()
				}
			}
		)
	}

	interface PtmTransactionListener{
		fun onTransactionError()
		fun onTransactionSuccess(paytmTransaction: PtmTransaction)
	}
}
