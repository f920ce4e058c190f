/*
 * Holds one dated delivery entry of a subscription, with a default for every field.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable writing and reading code.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class SubscriptionItem(
    val date: Long = 0,
    val mobileNumber: String = "",
    val id: Int = 0,
    val quantityToDeliver: Float = 0.0f,
    val unit: String = "",
    val subscriptionId: Int = 0,
    val status: String = "",
) : Parcelable
