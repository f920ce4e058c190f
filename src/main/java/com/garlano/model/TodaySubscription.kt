/*
 * Holds one subscription's delivery details, including quantity and id, as Strings that default to
 * empty; cityName, localityName, deliveryBoy and unit also accept null.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize serializes every primary-constructor property, including the mutable unit and status.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class TodaySubscription(
    val milkName: String = "",
    val deliveryAddress: String = "",
    val cityName: String? = "",
    val localityName: String? = "",
    val mobileNumber: String = "",
    val preferredTimeSlot: String = "",
    val quantityToDeliver: String = "",
    val subscriptionId: String = "",
    val customerName: String = "",
    val deliveryBoy: String? = "",

    var unit: String? = "",

    var status: String = ""
) : Parcelable
