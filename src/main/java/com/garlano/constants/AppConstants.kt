/*
 * Groups the constants the app's screens share in a companion object. These are payment gateway
 * parameters, string keys, integer request codes and case-sensitive status and mode labels.
 */
package com.garlano.constants

class AppConstants {
    companion object {
        const val MID = "YOUR_PAYTM_MERCHANT_ID"
        const val CHANNEL_ID = "WAP"
        const val WEBSITE = "APPPROD"
        const val INDUSTRY_TYPE_ID = "Retail109"
        const val CALLBACK_URL = "https://securegw.paytm.in/theia/"

        const val USER_DETAIL = "user_detail"

        /**
         * Request codes in this class are 1001 through 1007, seven values with no repeats. A new
         * code needs an unused number, or two results could not be told apart.
         */
        const val REQUEST_ADD_MILK = 1001

        const val SUBSCRIPTIONS = "subscriptions"

        const val SUBSCRIPTION_ID = "subscription_id"

        const val FROM_DATE = "from_date"

        const val TO_DATE = "to_date"

        const val MILK_DATA = "milk_data"

        const val PRODUCT_NAME = "product_name"

        const val CITY = "city"
        const val LOCALITY = "locality"

        const val REQUEST_VACATION = 1002

        /**
         * Labels compare exactly as written. IN_ACTIVE holds "Inactive" with a lowercase a, and
         * Scheduled, Vacation and Delivered keep their capitalised forms.
         */
        const val ACTIVE = "Active"

        const val Scheduled = "Scheduled"

        const val IN_ACTIVE = "Inactive"

        const val SUBSCRIPTION = "subscription"

        const val REQUEST_ADD_CITY = 1004
        const val REQUEST_ADD_LOCALITY = 1005

        const val VIEW_SUBSCRIPTION = "view_subscription"

        const val Vacation = "Vacation"

        const val TODAY_SUBSCRIPTION = "today_subscription"

        const val REQUEST_UPDATE_MILK = 1003

        const val Delivered = "Delivered"

        const val COMPLAINT = "complaint"

        const val REQUEST_COMPLAINT_REPLY = 1007

        const val CUSTOMER_MOBILE = "customer_mobile"

        const val REQUEST_ADD_COMPLAINT = 1006

        const val CASH = "Cash"

        const val SELECTED_SUBSCRIPTION = "selected_subscription"

    }
}
