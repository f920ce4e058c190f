/*
 * One payment record of a subscription, made Parcelable through Parcelize so it can be passed
 * between Android components.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize supplies the CREATOR, hence the suppressed lint check; discount is the only field that
 * can change after construction.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class PaymentHistory(
        val id: Long = 0,
        val subscriptionId: Long = 0,
        val paymentMode: String = "",
        val amount: Float = 0f,
        val transactionId: String = "",
        val bankTransactionId: String = "",
        val date: Long = 0,
        val orderId: String = "",
        val status: String = "",
        val mobileNumber: String = "",
        val milkName: String = "",
        var discount: Float = 0f
) : Parcelable
