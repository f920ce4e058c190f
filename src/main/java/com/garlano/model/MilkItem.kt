/*
 * One milk product with its rate, unit, id and Long timestamps, mapped from JSON keys by Gson and
 * passed between Android components as a Parcelable.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class MilkItem(
    @SerializedName("milkName") val milkName: String = "",
    @SerializedName("rate") val rate: Int = 0,
    @SerializedName("updationDate") val updationDate: Long = 0,
    @SerializedName("milkId") val milkId: Int = 0,
    @SerializedName("unit") val unit: String = "",
    @SerializedName("creationDate") val creationDate: Long = 0,
):Parcelable
