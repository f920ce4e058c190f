/*
 * Describes one milk subscription and is Parcelable, so it can be passed between Android
 * components; Parcelize generates the parceling code.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The lint suppression silences the missing CREATOR warning, because Parcelize supplies that
 * CREATOR.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Subscription(
    val subscriptionDate: Long = 0L,
    val quantity: Float = 0.0f,
    val milkName: String = "",
    val endDate: Long = 0L,
    val paymentMode: String = "",
    val mobileNumber: String = "",
    val prefferedDeliveryTime: String = "",
    val scheduledDays: String = "",
    val subscriptionId: Int = 0,
    var unit: String = "",
    val startDate: Long = 0L
) : Parcelable
