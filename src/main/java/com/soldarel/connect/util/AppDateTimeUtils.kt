/*
 * Converts dates between the text formats used by screens and the server, opens date picker
 * dialogs and computes ages. Most converters parse with one pattern and format with another. When
 * the input is null or fails to parse, they print the stack trace and format the current date
 * instead. The date picker methods pass the preselected date as a year, month and day, and report
 * the chosen day through OnDatePickerDialogListener. The age methods share one dd/MM/yyyy
 * formatter.
 */
package com.soldarel.connect.util

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import com.soldarel.connect.R
import com.soldarel.connect.model.appointment.Age
import com.soldarel.connect.model.lab.YMDDate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AppDateTimeUtils {


    @SuppressLint("SimpleDateFormat")
    private var ddMMyyyyFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Month names come from the device locale, so the output text depends on the language setting.
     */
    fun getCurrentMMMDDYYYYDate(): String {
        val cal = Calendar.getInstance()
        val df = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        return df.format(cal.time)
    }

    fun getCurrentTime(): String {
        val cal = Calendar.getInstance()
        val df = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return df.format(cal.time)
    }

    /**
     * Integer division by the milliseconds in a day drops any part of a day, so 36 hours gives 1.
     * A negative result means the end date is before the start date. Either argument being null
     * throws, because of the !! operators.
     */
    fun getTwoDateDifferenceInDay(startDate: Date?, endDate: Date?): Int? {
        var different = endDate!!.time - startDate!!.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        val elapsedDays = different / daysInMilli
        different %= daysInMilli

        val elapsedHours = different / hoursInMilli
        different %= hoursInMilli

        val elapsedMinutes = different / minutesInMilli
        different %= minutesInMilli

        val elapsedSeconds = different / secondsInMilli

        return elapsedDays.toInt()

    }

    /**
     * Keeps only the date part of a server timestamp such as 2024-03-05T10:20:30, which becomes
     * 2024-03-05.
     */
    fun getDOBYYYYMMDD(dateWithDashSeparator: String?): String {
        val fromUser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        var date: Date? = null
        try {
            // A null input becomes an empty string, which fails to parse, so the result falls back
            // to today's date.
            date = fromUser.parse(dateWithDashSeparator ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(date ?: Date())
    }

    fun getDOBFromServerDate(dateWithDashSeparator: String?): String {
        val fromUser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        var date: Date? = null
        try {
            date = fromUser.parse(dateWithDashSeparator ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        return dateFormat.format(date ?: Date())
    }

    fun formatDateIntoMMMDDYYYY(dateWithDashSeparator: String?): String {
        val fromUser = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null
        try {
            date = fromUser.parse(dateWithDashSeparator ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        return dateFormat.format(date ?: Date())
    }

    /**
     * The input has no time of day, so the output shows midnight. The quoted 'Z' is a literal
     * letter, and the time is written in the default time zone.
     */
    fun formatMMMDDYYYYInToYYYYMMDDHHMMSSSSS(date: String?): String {
        val fromUser = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        var parsedDate: Date? = null
        try {
            parsedDate = fromUser.parse(date ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.getDefault()
        ).format(parsedDate ?: Date())
    }

    fun formatSelectedDateYYYYMMDD(dateWithMMMddYYYYFormat: String?): String {
        val fromUser = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        var date: Date? = null
        try {
            date = fromUser.parse(dateWithMMMddYYYYFormat ?: "")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(date ?: Date())
    }

    /**
     * For example, "2024-03-05" gives year 2024, month 3 and day 5. An empty string leaves the
     * YMDDate fields at their defaults. Fewer than three dash-separated parts, or text that is not
     * a number, throws.
     */
    fun replaceDateToStringYMD(string: String): YMDDate {
        val ymdDate = YMDDate()
        if (string.isNotEmpty()) {
            val value = string.split("-")
            ymdDate.year = Integer.parseInt(value[0])
            ymdDate.month = Integer.parseInt(value[1])
            ymdDate.day = Integer.parseInt(value[2])
        }
        return ymdDate
    }

    fun openDatePicker(
        context: Context,
        isFeatureDate: Boolean,
        mSelectedDate: String,
        listener: OnDatePickerDialogListener
    ) {
        // An unparseable selection turns into today's date through formatSelectedDateYYYYMMDD. The
        // picker without a preset date therefore opens only when the year comes out as zero or
        // below.
        val mSelectDate = replaceDateToStringYMD(formatSelectedDateYYYYMMDD(mSelectedDate))
        if (mSelectDate.year > 0) {
            openDatePickerWithSelectedDateLab(context, isFeatureDate, mSelectDate, listener)
        } else {
            openDatePickerDialogLab(context, isFeatureDate, listener)
        }
    }

    private fun openDatePickerWithSelectedDateLab(
        context: Context,
        isFeatureDate: Boolean,
        ymdDate: YMDDate,
        listener: OnDatePickerDialogListener
    ) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.DAY_OF_MONTH] = ymdDate.day
        // YMDDate months count from 1, but Calendar months count from 0.
        calendar[Calendar.MONTH] = ymdDate.month - 1
        calendar[Calendar.YEAR] = ymdDate.year

        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val pickerDate =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year1: Int, monthOfYear: Int, dayOfMonth: Int ->
                val newDate = Calendar.getInstance()
                // Sets only the year, month and day. The time of day stays at the moment of
                // selection.
                newDate[year1, monthOfYear] = dayOfMonth
                listener.onDateSelectionClick(newDate.time)
            }

        val pickerStartTime =
            DatePickerDialog(context, R.style.AppDatePickerTheme, pickerDate, year, month, day)
        // Unless future dates are allowed, the picker stops at the current moment.
        if (!isFeatureDate) pickerStartTime.datePicker.maxDate = System.currentTimeMillis()
        pickerStartTime.show()
    }

    private fun openDatePickerDialogLab(
        context: Context,
        isFeatureDate: Boolean,
        listener: OnDatePickerDialogListener
    ) {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val pickerDate =
            DatePickerDialog.OnDateSetListener { _: DatePicker?, year1: Int, monthOfYear: Int, dayOfMonth: Int ->
                val newDate = Calendar.getInstance()
                newDate[year1, monthOfYear] = dayOfMonth
                listener.onDateSelectionClick(newDate.time)
            }

        val pickerStartTime =
            DatePickerDialog(context, R.style.AppDatePickerTheme, pickerDate, year, month, day)
        if (!isFeatureDate) pickerStartTime.datePicker.maxDate = System.currentTimeMillis()
        pickerStartTime.show()
    }


    /**
     * Example: today is 10 Mar 2024 and the birth date is 20 May 2000. Day 20 is after day 10, so
     * one month is borrowed and 31 (May's length) is added to the day, giving 41. Month 5 is after
     * month 2, so one year is borrowed, giving month 14. The result is 21 days, 9 months and 23
     * years. The month difference is 286, which is above 216, so the day part becomes 0.
     */
    fun calculateAge(birthDate: Date?): Age {
        val calToday: Calendar = Calendar.getInstance()
        calToday.time = Date()
        var day = calToday[Calendar.DAY_OF_MONTH]
        var month = calToday[Calendar.MONTH] + 1
        var year = calToday[Calendar.YEAR]
        // A null birthDate makes the format call fail before any arithmetic.
        val monthsDifferent = monthsDifferent(ddMMyyyyFormat.format(birthDate))
        val calDob = Calendar.getInstance()
        calDob.time = birthDate
        var dobDay = calDob[Calendar.DAY_OF_MONTH]
        var dobMonth = calDob[Calendar.MONTH] + 1
        val dobYear = calDob[Calendar.YEAR]
        val daysInMonth = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        if (dobDay > day) {
            --month
            // The borrowed days use the length of the birth month. The table always gives February
            // 28 days.
            day += daysInMonth[dobMonth - 1]
        }
        if (dobMonth > month) {
            --year
            month += 12
        }
        val calculatedDay = day - dobDay
        val calculatedMonth = month - dobMonth
        val calculatedYear = year - dobYear
        // Beyond 216 months (18 years) the day part of the age is dropped
        val ageObj: Age = if (monthsDifferent > 216) {
            Age(0, calculatedMonth, calculatedYear)
        } else {
            Age(calculatedDay, calculatedMonth, calculatedYear)
        }
        return ageObj
    }

    private fun monthsDifferent(dobStr: String?): Int {
        var monthDiff: Int = 0
        if (dobStr != null && dobStr.trim().isNotEmpty()) {
            try {
                // Reading back the formatted current date removes its time of day.
                val date1: Date = ddMMyyyyFormat.parse(ddMMyyyyFormat.format(Date()))
                val date2: Date = ddMMyyyyFormat.parse(dobStr)
                val cal1 = Calendar.getInstance()
                cal1.time = date2
                val cal2 = Calendar.getInstance()
                cal2.time = date1
                // Only calendar months are compared; days are ignored. A birth date of 31 Jan with
                // today as 1 Feb counts as 1 month.
                monthDiff = (cal2[Calendar.YEAR] - cal1[Calendar.YEAR]) * 12 +
                        cal2[Calendar.MONTH] - cal1[Calendar.MONTH]
                if (monthDiff == 0) {
                    // A birth date in the current month counts as 1 month, not 0.
                    monthDiff = 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // When the text is blank or fails to parse, the result is 0, so calculateAge keeps the day
        // part.
        return monthDiff
    }

    fun getStartDateTimeLiveHealth(): String {
        // HH is the 24-hour clock (00–23). Z writes the numeric zone offset, such as +0530.
        val sdf =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        val calendar = Calendar.getInstance()
        // The start time is one hour from now. getEndDateTimeLiveHealth adds two hours, so the
        // window is always one hour long.
        calendar.add(Calendar.HOUR, 1)
        return sdf.format(calendar.time)
    }

    fun getEndDateTimeLiveHealth(): String {
        val sdf =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR, 2)
        return sdf.format(calendar.time)
    }


    /**
     * Both date picker methods call onDateSelectionClick once for each date the user confirms.
     */
    interface OnDatePickerDialogListener {
        fun onDateSelectionClick(newTime: Date)
    }

}
