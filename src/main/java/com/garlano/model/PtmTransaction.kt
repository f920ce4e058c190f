package com.garlano.model

import com.google.gson.annotations.SerializedName

// Data class for transaction details matching the API response
data class PtmTransaction(
    @SerializedName("CURRENCY")
    val currency: String = "",
    @SerializedName("GATEWAYNAME")
    val gatewayname: String? = "",
    @SerializedName("RESPMSG")
    val respmsg: String? = "",
    @SerializedName("PAYMENTMODE")
    val paymentmode: String = "",
    @SerializedName("MID")
    val mid: String = "",
    @SerializedName("RESPCODE")
    val respcode: String = "",
    @SerializedName("TXNID")
    val txnid: String = "",
    @SerializedName("TXNAMOUNT")
    val txnamount: String = "",
    @SerializedName("ORDERID")
    val orderid: String = "",
    @SerializedName("BANKTXNID")
    val banktxnid: String = "",
    @SerializedName("STATUS")
    val status: String = "",
    @SerializedName("TXNDATE")
    val txndate: String = "",
    @SerializedName("CHECKSUMHASH")
    val checksumhash: String = ""
)
