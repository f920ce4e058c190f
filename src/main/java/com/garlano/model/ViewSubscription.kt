/*
 * Holds one milk subscription's delivery details as strings and is Parcelable, so it can travel
 * between Android components in a Bundle or Intent.
 */
package com.garlano.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ViewSubscription(val milkName: String = "",
                            val deliveryAddress: String = "",
                            val cityName: String = "",
                            val localityName: String = "",
                            val mobileNumber: String = "",
                            val preferredTimeSlot: String = "",
                            val quantityToDeliver: String = "",
                            val subscriptionId: String = "",
                            val customerName: String = "",
                            val deliveryBoy: String = "",
                            val date: String = "",
                            var unit: String = "",
                            var status: String = "") : Parcelable
