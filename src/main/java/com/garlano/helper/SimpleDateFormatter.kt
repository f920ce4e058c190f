/*
 * Converts between epoch milliseconds, Date and Calendar values and several fixed text patterns
 * for dates and times, using stateless static helpers on the companion object. Each call builds
 * its own SimpleDateFormat, so no formatter is shared between calls or threads. Most parsing
 * helpers catch ParseException, print the trace and return a fallback such as an empty string,
 * null, 0, the input text or the current moment. Callers must test for those values rather than
 * expect an exception. Text is read and written in the JVM default locale and time zone unless a
 * method sets UTC itself.
 */
package com.garlano.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class SimpleDateFormatter {

    companion object {
        @JvmStatic
        fun currentDateTime(): String {
            val dateFormat = "EE dd MMM, h:mm a"
            // The am/pm marker text comes from the default locale; the replace calls upper-case
            // any lowercase "am" or "pm" in the whole output, so 3:05 in the afternoon ends as
            // "3:05 PM".
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time).replace("pm", "PM").replace("am", "AM")
        }

        @JvmStatic
        fun currentDateddMMyyyy(): String {
            val dateFormat = "dd/MM/yyyy"
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time)
        }

        @JvmStatic
        fun getDateddMMyyyy(dateLong: Long): String {
            val dateFormat = "dd/MM/yyyy"
            val calendar = Calendar.getInstance()
            // dateLong is read as epoch milliseconds in the default zone, so 0L gives the first
            // day of the epoch year east of UTC but the last day of the year before west of it.
            calendar.time = Date(dateLong)
            return SimpleDateFormat(dateFormat).format(calendar.time)
        }

        @JvmStatic
        fun getTomorrowDate(): String {
            val dateFormat = "dd/MM/yyyy"
            val calendar = Calendar.getInstance()
            // Adding to DAY_OF_YEAR carries into month and year, so the last day of a month rolls
            // to the first of the next.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            return SimpleDateFormat(dateFormat).format(calendar.time)
        }

        @JvmStatic
        fun currentTimeHHmm(): String {
            val dateFormat = "HH:mm"
            // HH is the 24-hour clock, so 3:05 in the afternoon gives "15:05".
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time)
        }

        @JvmStatic
        fun currentDate(): String {
            val dateFormat = "EE dd MMM"
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time)
        }

        @JvmStatic
        fun getCalendarDate(dateLong: Long): Calendar {
            // A fresh Calendar in the default zone is returned, so the caller may change its
            // fields without touching any other instance.
            val calendar = Calendar.getInstance()
            calendar.time = Date(dateLong)
            return calendar
        }

        @JvmStatic
        fun currentDateDDmmmYYYY(): String {
            val dateFormat = "dd MMM, yyyy"
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time)
        }

        @JvmStatic
        fun currentTimeHHmmAM(): String {
            val dateFormat = "hh:mm a"
            // hh zero-pads the 12-hour clock, so 3:05 in the afternoon gives "03:05 PM", unlike
            // the unpadded h used by currentDateTime.
            return SimpleDateFormat(dateFormat).format(Calendar.getInstance().time).replace("pm", "PM")
                    .replace("am", "AM")
        }

        @JvmStatic
        fun getCurrentTimeGMT(date: Date): Date {
            val calendar = Calendar.getInstance()
            calendar.time = date
            // The shift is the default zone's raw offset plus its DST offset at that instant, so
            // at UTC+5:30 with no DST the returned Date is 19,800,000 ms later; a wall time read
            // as local is thus moved to the local wall time of that same reading taken as UTC.
            val dstOffset = calendar[Calendar.DST_OFFSET]
            val offset = calendar[Calendar.ZONE_OFFSET] + dstOffset
            calendar.timeInMillis = calendar.timeInMillis + offset
            return calendar.time
        }

        @JvmStatic
        fun ChangeFormatInDayDateTime(message: String, outputFormat: String): String {
            // The message is parsed as local wall time and then shifted by getCurrentTimeGMT, so a
            // "10:00:00" reading shows as 12:00 in a zone at UTC+2. If parsing fails, the original
            // message comes back unchanged.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val outputFormatter = SimpleDateFormat(outputFormat)
            var messageFormat = message
            try {
                val date = inputFormat.parse(message)
                messageFormat = outputFormatter.format(getCurrentTimeGMT(date))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return messageFormat
        }

        @JvmStatic
        fun getPickupDateFormat(strDate: String): String {
            // A single M accepts one- or two-digit months, so "5-3-…" and "05-03-…" both parse;
            // the result is a weekday, day and short month, with no year.
            val inputFormat = SimpleDateFormat("dd-M-yyyy")
            val outputFormat = SimpleDateFormat("EE dd MMM")
            var outputDate = ""
            try {
                val date = inputFormat.parse(strDate)
                outputDate = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        @JvmStatic
        fun getSubscriptionDateFormat(strDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val outputFormat = SimpleDateFormat("dd/MM/yyyy")
            var outputDate = ""
            try {
                // The last two characters are cut before parsing; DateFormat.parse(String) also
                // ignores trailing text after a match. Input shorter than two characters throws
                // StringIndexOutOfBoundsException, which this catch does not handle.
                val strdate = strDate.substring(0, strDate.length - 2)
                val date = inputFormat.parse(strdate)
                outputDate = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        @JvmStatic
        fun getPickupDetailsDateFormat(strDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val outputFormat = SimpleDateFormat("dd MMM, yyyy")
            var outputDate = ""
            try {
                // One trailing character is cut before parsing, and the rest is read as
                // default-zone wall time because this formatter sets no time zone.
                val strdate = strDate.substring(0, strDate.length - 1)
                val date = inputFormat.parse(strdate)
                outputDate = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        @JvmStatic
        fun getPickupDetailsDateTimeFormat(strDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val outputFormat = SimpleDateFormat("EE dd MMM, h:mm a")
            var outputDate = ""
            try {
                val strdate = strDate.substring(0, strDate.length - 1)
                val date = inputFormat.parse(strdate)
                // Same upper-casing of the am/pm marker as currentDateTime, applied to the parsed
                // time.
                outputDate = outputFormat.format(date).replace("pm", "PM")
                        .replace("am", "AM")
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        @JvmStatic
        fun getProfileDateFormat(strDate: String): String {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val outputFormat = SimpleDateFormat("dd MMM, yyyy")
            var outputDate = ""
            try {
                // Only the date part is parsed, at local midnight, so the output carries no time
                // shift.
                val date = inputFormat.parse(strDate)
                outputDate = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        @JvmStatic
        fun getRideDateFormat(strDate: String, strTime: String): String {
            // strDate uses dashes in day-month-year order and is first rewritten as year-month-day
            // so it can be joined with strTime as "HH:mm".
            val inputFormatddMMyyyy = SimpleDateFormat("dd-MM-yyyy")
            val outputFormatyyyyMMdd = SimpleDateFormat("yyyy-MM-dd")
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
            val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            // Only the output is set to UTC; the joined text is parsed in the default zone, so
            // "14:30" entered at UTC+1 becomes "…T13:30:00.000Z". Failure yields an empty string.
            outputFormat.timeZone = TimeZone.getTimeZone("UTC")
            var outputDate = ""
            try {
                val strInputDate: String = outputFormatyyyyMMdd.format(inputFormatddMMyyyy.parse(strDate))
                val dateTime = inputFormat.parse("${strInputDate}T${strTime}")
                // The local date and time are formatted in UTC, which the literal "Z" marks.
                outputDate = outputFormat.format(dateTime) + "Z"
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return outputDate
        }

        // Parse Date : 21/05/2018

        @JvmStatic
        fun getDateMillis(strDate: String): Long {
            // A valid string gives local midnight of that day; on failure the Date created below
            // keeps the current moment, so the result is now in milliseconds.
            val inputFormat = SimpleDateFormat("dd/MM/yyyy")

            var date = Date()
            try {
                date = inputFormat.parse(strDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date.time
        }

        @JvmStatic
        fun getDayFromDate(strDate: String): String {
            val dfInput = SimpleDateFormat("dd/MM/yyyy")
            val dfOutput = SimpleDateFormat("EEEE")
            // No catch here, so a ParseException reaches the caller; the output is the full
            // weekday name in the default locale, such as "Monday".
            val date = dfInput.parse(strDate)
            return dfOutput.format(date)
        }

        @JvmStatic
        fun getCurTimeDiffInMinutes(strDate: String): Long {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // The eight-character cut text is read as UTC. The difference is target minus now,
            // truncated toward zero by integer division, so 90 s ahead gives 1, 90 s ago gives -1
            // and parse failure gives 0, the same as any time within a minute.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            var milliseconds = 0L
            try {
                val cstrDate = strDate.substring(0, strDate.length - 8)
                val d1 = simpleDateFormat.parse(cstrDate)
                milliseconds = ((d1.time) - System.currentTimeMillis())
                milliseconds = milliseconds / 60000
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return milliseconds

        }

        @JvmStatic
        fun getDateTimeMillis(strDate: String): Date? {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Same cut and UTC parse as getCurTimeDiffInMinutes, returning the Date itself or null
            // on parse failure.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            var date: Date? = null
            try {
                val cstrDate = strDate.substring(0, strDate.length - 8)
                date = simpleDateFormat.parse(cstrDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

        @JvmStatic
        fun getAPIDayOfWeek(strDate: String): Int {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Parsing is in UTC but the Calendar uses the default zone, so 23:30 UTC counts as the
            // next day at UTC+2. The result runs from 1 for Sunday to 7 for Saturday, and 0 means
            // parsing failed.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            var dayOfWeek: Int = 0
            try {
                val cstrDate = strDate.substring(0, strDate.length - 8)
                val date = simpleDateFormat.parse(cstrDate)
                val c = Calendar.getInstance()
                c.time = date
                dayOfWeek = c.get(Calendar.DAY_OF_WEEK)

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dayOfWeek

        }

        @JvmStatic
        fun getDayOfWeek(strDate: String): Int {
            // Two-digit yy years are placed in the window 80 years before to 20 years after the
            // formatter's creation, and month names are matched in the default locale; 0 is
            // returned on failure.
            val simpleDateFormat = SimpleDateFormat("dd MMM, yy")
            var dayOfWeek: Int = 0
            try {
                val date = simpleDateFormat.parse(strDate)
                val c = Calendar.getInstance()
                c.time = date
                dayOfWeek = c.get(Calendar.DAY_OF_WEEK)

            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dayOfWeek

        }

        @JvmStatic
        fun parseCurrentDateddMMyyyy(date: String): Date? {
            // Expects dash-separated day-month-year and returns local midnight, or null if the
            // text does not start in that form.
            val dateFormat = "dd-MM-yyyy"
            val format = SimpleDateFormat(dateFormat)
            var parseDate: Date? = null
            try {
                parseDate = format.parse(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return parseDate
        }

        @JvmStatic
        fun parseCurrentTimeHHmm(time: String): Date? {
            // Only hours and minutes are set, so the Date falls on the epoch day in the default
            // zone and compares sensibly only with other results of this method.
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            var date: Date? = null
            try {
                date = simpleDateFormat.parse(time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return date
        }

        /**
         * Returns whole years from strDate to today, so a date in the future gives a negative
         * count.
         */
        @JvmStatic
        fun getYearDiffFromCurrentData(strDate: String): Long {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            // If parsing fails, the catch falls through and 0 is returned.
            var date = Date()
            var diff: Long = 0
            try {
                date = inputFormat.parse(strDate)

                val startCalendar = getCalendar(date)
                val endCalendar = getCalendar(Date())

                diff = (endCalendar[Calendar.YEAR] - startCalendar[Calendar.YEAR]).toLong()

                // The plain year difference is one too high until the anniversary is reached: from
                // month 6 day 15 to month 6 day 14 thirty years later, 30 drops to 29.
                if (startCalendar[Calendar.MONTH] > endCalendar[Calendar.MONTH]) {
                    diff--
                } else {
                    if ((startCalendar[Calendar.MONTH] == endCalendar[Calendar.MONTH]
                                    && startCalendar[Calendar.DATE] > endCalendar[Calendar.DATE])) {
                        diff--
                    }
                }
                return diff
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return diff
        }

        @JvmStatic
        private fun getCalendar(date: Date): Calendar {
            val cal = Calendar.getInstance()
            cal.time = date
            return cal
        }

        @JvmStatic
        fun getCurrentDateTimeDifference(epochSeconds: Long): String {
            // Each constant is in milliseconds; the month is a Double, so monthsInt comes from
            // floating division truncated by toLong.
            val MILLIS_PER_SECOND = 1000L
            val MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND
            val MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE
            val MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR
            val MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY
            // Roughly 30.42 days
            val MILLIS_PER_MONTH = 2.6279999994240003E9
            val MILLIS_PER_YEAR = 365 * MILLIS_PER_DAY

            // The argument is epoch seconds, so it is scaled to millis here, and every unit below
            // divides the elapsed milliseconds.
            val elapsedMillis = System.currentTimeMillis() - (epochSeconds * MILLIS_PER_SECOND)

            /** Seconds */
            val secondsInt = elapsedMillis / MILLIS_PER_SECOND

            /** Minutes. */
            val minutesInt = elapsedMillis / MILLIS_PER_MINUTE

            /** Hours. */
            val hoursInt = elapsedMillis / MILLIS_PER_HOUR

            /** Days. */
            val daysInt = elapsedMillis / MILLIS_PER_DAY

            /** Weeks. */
            val weeksInt = elapsedMillis / MILLIS_PER_WEEK

            /** Months. */
            val monthsInt = (elapsedMillis / MILLIS_PER_MONTH).toLong()

            /** Years. */
            val yearsInt = elapsedMillis / MILLIS_PER_YEAR

            var timeRangeText = ""

            // The first unit whose next larger count is below one is chosen: 3 h 20 min elapsed
            // gives hours 3 and days 0, so "3 hours". A future epochSeconds makes every count zero
            // or negative and lands on "Just Now".
            if (minutesInt < 1) {
                if (secondsInt < 5) {
                    timeRangeText = "Just Now"
                } else {
                    timeRangeText = secondsInt.toString() + if (secondsInt == 1L) " second" else " seconds"
                }
            } else if (hoursInt < 1) {
                // Single minutes and hours read "A minute" and "An hour", while the other units
                // keep the digit, such as "1 day".
                timeRangeText = if (minutesInt == 1L) "A minute" else minutesInt.toString() + " minutes"
            } else if (daysInt < 1) {
                timeRangeText = if (hoursInt == 1L) "An hour" else hoursInt.toString() + " hours"
            } else if (weeksInt < 1) {
                timeRangeText = daysInt.toString() + if (daysInt == 1L) " day" else " days"
            } else if (monthsInt < 1) {
                timeRangeText = weeksInt.toString() + if (weeksInt == 1L) " week" else " weeks"
            } else if (yearsInt < 1) {
                timeRangeText = monthsInt.toString() + if (monthsInt == 1L) " month" else " months"
            } else {
                timeRangeText = yearsInt.toString() + if (yearsInt == 1L) " year" else " years"
            }


            // " ago" is added to every label except "Just Now".
            return if (timeRangeText != "Just Now") timeRangeText + " ago" else timeRangeText
        }

        @JvmStatic
        fun getBetweenDates(
                startDate: String,
                endDate: String
        ): List<String> {

            // Lists every day from startDate to endDate inclusive as dd/MM/yyyy strings. An end
            // before the start yields an empty list.
            val datesInRange = ArrayList<String>()
            val formatter = SimpleDateFormat("dd/MM/yyyy")

            var startCalendar: Calendar? = null
            var endCalendar: Calendar? = null

            var fromDate: Date? = null
            var toDate: Date? = null
            try {
                fromDate = formatter.parse(startDate)
                toDate = formatter.parse(endDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // If either parse failed, the Date is still null and assigning it to Calendar.time
            // throws NullPointerException.
            startCalendar = Calendar.getInstance()
            startCalendar!!.time = fromDate
            endCalendar = Calendar.getInstance()
            endCalendar!!.time = toDate

            // Both calendars sit at local midnight, so the loop adds the end day and stops after
            // it: a start two days before the end yields three strings.
            while (!startCalendar!!.after(endCalendar!!)) {
                datesInRange.add(formatter.format(startCalendar!!.time))
                startCalendar!!.add(Calendar.DATE, 1)

            }

            return datesInRange
        }


    }

}
