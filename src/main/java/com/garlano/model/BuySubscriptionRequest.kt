/*
 * Gathers everything needed to buy a subscription, including payment and transaction values, into
 * one mutable object; no property has a default, so all fifteen must be supplied.
 */
package com.garlano.model

data class BuySubscriptionRequest(
        var mobileNumber: String,
        var milkName: String,
        var quantity: Float,
        var scheduledDays: String,
        var startDate: String,
        var noOfDays: Int,
        var deliveryTime: String,
        var paymentMode: String,
        var amount: Int,
        var discount: Int,
        var transactionId: String,
        var unit: String,
        var MID :String,
        var ORDERID :String,
        var CHECKSUMHASH :String
)
