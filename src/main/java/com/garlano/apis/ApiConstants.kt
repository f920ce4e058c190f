/*
 * Holds the relative endpoint paths for the REST backend, the success status code and an
 * authorization header name and value. They are compile-time constants in a companion object, so
 * callers read them as ApiConstants.X without an instance. The one computed value is BASE_URL, and
 * each relative path takes meaning only when joined to it.
 */
package com.garlano.apis

class ApiConstants {
    companion object {

        /**
         * Matches the HTTP OK status code, so it stands for a successful response.
         */
        const val SUCCESS = 200

        const val STANDARD = "Standard"

        const val LOGIN = "users/authenticate"

        const val USERS = "users"

        const val SUBSCRIPTION_USER = "subscriptions/user"

        const val SUBSCRIPTION_DATES = "subscriptions/dates"

        const val SUBSCRIPTION_UPDATE_STATUS = "subscriptions/updateStatus"

        const val SUBSCRIPTION_BY_DATE="subscriptions/byDate"

        const val REPORT = "report"

        const val REPORT_PDF_SUBSCRIPTION = "report/pdf/subscription"
        const val REPORT_PDF_VACATION = "report/pdf/vacation"
        const val REPORT_PDF_SCHEDULED = "report/pdf/scheduled"
        const val REPORT_PDF_DELIVERED = "report/pdf/delivered"

        /**
         * The path segment is spelled "complains", unlike the constant's name, and requests go to
         * that spelling as written.
         */
        const val COMPLAINTS = "complains"

        const val GET_TRANSACTIONS = "order/getTransactions"
        const val CHECKSUM = "order/checksum"
        const val CLIENT_TOKEN = "clientToken"
        const val NOTIFICATION = "notification"

        const val MILK = "milk"

        const val SUBSCRIPTION_TODAY = "subscriptions/today"

        const val SUBSCRIPTION = "subscriptions"

        const val Authorization = "Authorization"

        /**
         * Paired with the Authorization name above, this value uses the HTTP Basic scheme.
         */
        const val AuthorizationValue = "Basic <BASE64_CREDENTIALS>"

        /**
         * Base URL of the REST backend. The system property "garlano.baseUrl" overrides it for
         * runs and tests; the PDF report links are built from it too.
         */
        val BASE_URL: String
            get() = System.getProperty("garlano.baseUrl") ?: "http://127.0.0.1:33037/DairyApp/api/"

        const val CITY = "cities"

        const val LOCALITY = "cities/locality"
    }
}
