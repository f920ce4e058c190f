/*
 * Holds a user's profile and delivery details as an immutable value. Each SerializedName key ties
 * a property to its JSON field for Gson, and the class can be passed between Android components
 * through a Parcel.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing code and the CREATOR at build time, so the lint warning
 * about a missing CREATOR is suppressed rather than answered by hand.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class User(
    @SerializedName("address")
    val address: String = "",
    @SerializedName("deliveryAddress")
    val deliveryAddress: String = "",
    @SerializedName("cityName")
    val cityName: String? = "",
    @SerializedName("localityName")
    val localityName: String? = "",
    @SerializedName("deliveryBoy")
    val deliveryBoy: String? = "",
    @SerializedName("mobileNumber")
    val mobileNumber: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("updationDate")
    val updationDate: Long = 0L,
    @SerializedName("userType")
    val userType: String = "",
    @SerializedName("status")
    val status: String? = "",
    @SerializedName("creationDate")
    val creationDate: Long = 0L
): Parcelable {

}
