/*
 * One complaint with sender, title, Long date, and a nullable, mutable reply.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so the lint check for a hand-written CREATOR is
 * suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ComplainItem(
    @SerializedName("date") val date:Long = 0,
    @SerializedName("complainMessage") val complainMessage:String = "",
    @SerializedName("mobileNumber") val mobileNumber:String = "",
    @SerializedName("name") val name:String = "",
    @SerializedName("id") val id:Int = 0,
    @SerializedName("title") val title:String = "",
    @SerializedName("reply") var reply:String? = ""
):Parcelable
