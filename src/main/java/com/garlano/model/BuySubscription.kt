/*
 * Carries one milk subscription's details as a Parcelable value, so it can be passed between
 * Android components; every property has a default, so it can be built with no arguments.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR at build time, which lint does not see.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class BuySubscription(
    val subscriptionDate: Long =0L,
    val quantity: Float =0f,
    val milkName:String="",
    val endDate : Long =0L,
    val paymentMode: String = "",
    val mobileNumber: String="",
    val prefferedDeliveryTime : String="",
    val scheduledDays : String="",
    val subscriptionId:Int=0,
    var unit : String = "",
    val startDate : String = ""

): Parcelable
