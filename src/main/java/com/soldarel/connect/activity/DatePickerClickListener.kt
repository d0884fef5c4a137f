/*
 * Opens a date picker that is limited to today and later days. When the user picks a date, the
 * activity's header is updated and its API call is made. The chosen date is then written back into
 * the shared IntRef holders.
 */
package com.soldarel.connect.activity

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * The IntRef holders are shared with the caller, so the next dialog opens on the last picked date.
 */
class DatePickerClickListener(
    private val activity: AppointmentTimeSlotActivity,
    private val currentYear: Ref.IntRef,
    private val currentMonth: Ref.IntRef,
    private val currentDay: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(v: View) {
        val datePickerDialog =
            DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker,
                    year: Int,
                    monthOfYear: Int,
                    dayOfMonth: Int
                ) {
                    activity.setHeaderDateAndCallApi(
                        dayOfMonth,
                        monthOfYear + 1, year
                    )
                    currentYear.element = year
                    currentMonth.element = monthOfYear
                    currentDay.element = dayOfMonth
                }
            }, currentYear.element, currentMonth.element, currentDay.element)
        // Get the DatePicker instance from the dialog
        val datePicker = datePickerDialog.datePicker

        // The current time is used as the minimum, which disables every earlier day in the picker.
        datePicker.setMinDate(Calendar.getInstance().timeInMillis)
        datePickerDialog.show()
    }
}
