/*
 * Shows the appointment slots of one doctor at one clinic for one date and lets the user pick a
 * slot before booking continues. The caller builds the launch Intent with getIntent;
 * setUpDataWithView reads those extras, draws the header and requests slots for the starting date.
 * A date picker and a Monday-to-Sunday strip change the date, and each change asks the server
 * again. Each response passes through setData, validateTimeSlotData and setTimeSlotData. The
 * earliest slot goes on a separate button and the remaining slots go into a RecyclerView. A choice
 * is read from the button's tag or from the adapter's lastSelectedPosition. Next then opens either
 * the preview screen or the purpose-of-visit screen.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.adapters.AppointmentTimeSlotListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.AppointmentTimeSlotResponse
import com.soldarel.connect.model.appointment.Slot
import com.soldarel.connect.model.appointment.WeekDays
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboardNotifications.AppointmentTimeslot
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_appointment_time_slot.*
import java.util.ArrayList
import java.util.Calendar

/**
 * The adapter reports list taps back through onListItemClick. Slot loading follows network
 * results, and onStop and onStart cancel and repeat a request that is still running.
 */
class AppointmentTimeSlotActivity : BaseActivity(), OnListItemClickListener<Any> {

    /**
     * This is the same ArrayList instance handed to the adapter at construction. It is cleared and
     * refilled in place, then notifyDataSetChanged is called. Replacing the reference would
     * disconnect it from the RecyclerView.
     */
    private val timeSlotsList: ArrayList<Slot> = ArrayList()
    /**
     * Holds every slot from the latest successful response, in server order. Index 0 is the slot
     * shown on buttonAvailableNextSlot, and onNextButtonClick reads it when that button is
     * selected. setData clears it before each response is parsed, so an empty list means nothing
     * can be booked.
     */
    private val timeSlotsListFromServer: ArrayList<Slot> = ArrayList()
    private lateinit var appointmentTimeSlotListAdapter: AppointmentTimeSlotListAdapter
    /**
     * The slot passed on to the next screen. In edit mode it starts as the already booked slot,
     * and onNextButtonClick overwrites it with the user's choice.
     */
    private var selectedTimeSlot: Slot = Slot()
    private var doctor: ChildDoctor = ChildDoctor()
    /**
     * The booked slot read from the extras in edit mode. setTimeSlotData shows it again whenever
     * the original date is reloaded.
     */
    private var appointmentTimeSlot: AppointmentTimeslot = AppointmentTimeslot()
    private var childId: String = ""
    private var childName: String = ""
    private var selectedClinicId: String = ""
    private var selectedClinicName: String = ""
    /**
     * The date text as handed in by the caller and shown in textViewDate. It is converted to
     * selectedDate for requests.
     */
    private var headerDate: String = ""
    /**
     * The dash-separated form of the displayed date, passed to the slot request.
     * setHeaderDateAndCallApi and setWeekDaysCallApi recompute it from the chosen or displayed
     * date.
     */
    private var selectedDate: String = ""
    /**
     * The date the screen opened on, fixed after setup. In edit mode, matching it against
     * selectedDate decides whether the confirmed-slot layout is used.
     */
    private var currentSelectedDate: String = ""
    /**
     * Only the latest request is kept here. onStop checks and disposes this one.
     */
    private var disposableTimeSlots: Disposable? = null
    /**
     * Set in onStop when a request was cut off, and read and cleared in onStart.
     */
    private var reloadTimeSlotsOnStart: Boolean = false
    /**
     * True after any failed or skipped load (no internet, non-success response, stream error) and
     * false after a success. It lets setHeaderDateAndCallApi reload a date that is already
     * displayed.
     */
    private var timeSlotsStale: Boolean = false
    /**
     * The code compares this against "OFFLINE", "service" and "ONLINE". For any other value no
     * slot request is made.
     */
    private var typeOfClinic: String = ""
    /**
     * A non-empty fee sends a new booking to the preview screen instead of the purpose-of-visit
     * screen.
     */
    private var videoFee: String = ""
    /**
     * The session passed to the slot request for OFFLINE and service clinics. setData acts only on
     * "Morning" or "Evening", compared case-insensitively.
     */
    private var schedule: String = ""
    private var isEdit: Boolean = false
    private var selectedAppointmentId: String = ""
    /**
     * Filled from the clinic logo in each response ("" when absent) and forwarded to the next
     * screen.
     */
    private var clinicLogoUrl = ""
    /**
     * Supplies the clinic's working days for the week strip and the custom purposes of visit. An
     * absent extra falls back to an empty default.
     */
    private var clinicResponse: GetClinicListResponse = GetClinicListResponse()
    private var clinicServiceId: Int = 0
    private var bookingType: String = ""

    /**
     * All setup, including the first slot request, runs once from onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_time_slot)
        setUpDataWithView()
    }

    /**
     * Reads every launch extra into fields, then wires the list, header, date controls and week
     * strip. The first request is sent only after isEdit, typeOfClinic, the doctor, the clinic id,
     * schedule and selectedDate are all set, because the request and its response handling read
     * them.
     */
    private fun setUpDataWithView() {

        startFwdAnimation(this)

        isEdit = intent?.getBooleanExtra(ARG_IS_EDIT, false) ?: false
        typeOfClinic = intent?.getStringExtra(ARG_TYPE_OF_CLINIC) ?: ""
        videoFee = intent?.getStringExtra(ARG_VIDEO_FEE) ?: ""
        clinicResponse = intent?.getParcelableExtra(ARG_CLINIC_RESPONSE) ?: GetClinicListResponse()
        // Hides the seven slot views until a response decides what to show, so no empty button or
        // list appears while loading.
        setViewVisibilityBasedOnData(View.GONE)
        // set up list
        recyclerViewTimeSlots.layoutManager = LinearLayoutManager(this)
        // The adapter receives timeSlotsList itself plus this activity as the click listener. Slot
        // data therefore flows only through that shared list.
        appointmentTimeSlotListAdapter = AppointmentTimeSlotListAdapter(timeSlotsList, typeOfClinic, this)

        recyclerViewTimeSlots.adapter = appointmentTimeSlotListAdapter

        // show selected clinic name
        selectedClinicName = intent?.getStringExtra(ARG_CLINIC_NAME) ?: ""
        textViewClinicTitle.text = selectedClinicName

        // get child Id
        childId = intent?.getStringExtra(ARG_CHILD) ?: ""
        childName = intent?.getStringExtra(ARG_CHILD_NAME) ?: ""
        // get selected Clinic Id
        selectedClinicId = intent?.getStringExtra(ARG_CLINIC) ?: ""
        // These two extras use literal keys rather than ARG_ constants. They must stay identical
        // to the keys written in getIntent, or the defaults 0 and "" are used.
        clinicServiceId = intent?.extras?.getInt("clinic_service_id") ?: 0
        bookingType = intent?.extras?.getString("booking_type") ?: ""

        // set up header doctor data
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        textViewDoctorsName?.text = AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
        // A few exact doctor_name values map to a fixed specialty line. Any other name, including
        // null, falls through to the doctor's own specialization.
        val specialistStr =
            when (doctor.doctor_name) {
                "Jane Roe" -> {
                    "OBG Physiotherapist"
                }
                "John Doe" -> {
                    "Orthopaedic Surgeon | Knee Specialist"
                }
                "Alex Sample" -> {
                    "Functional Medicine"
                }
                "Sam Example" -> {
                    "Diabetes, Obesity and Sports Medicine"
                }
                "Pat Placeholder" -> {
                    "Wellness & Lifestyle Consultant"
                }
                "Kim Demo" -> {
                    "Infertility Specialist"
                }
                "Pathology" -> {
                    "Pathologist"
                }
                "at Example Care Centre" -> {
                    "Dermatologist | Cosmetologist | Sexologist"
                }
                else -> {
                    doctor.specialization
                }
            }
        textViewDoctorSpecialist?.text = specialistStr
        val profileUrl = doctor.doctor_profile_img
        val imageViewDocPic = findViewById<CircleImageView>(R.id.imageViewDocPic)
        // The third argument is true only when doctor_gender equals "male" ignoring case. "Male"
        // counts, while null or any other value gives false.
        loadDoctorImageGenderWise(
            profileUrl,
            imageViewDocPic,
            doctor.doctor_gender.equals("male", true)
        )
        schedule = intent?.getStringExtra(ARG_SCHEDULE) ?: ""
        headerDate = intent?.getStringExtra(ARG_HEADER_DATE) ?: ""
        textViewDate.text = headerDate
        // headerDate is in display form, and this converts it to the dash-separated form the
        // request path expects. currentSelectedDate then snapshots that value for the edit-mode
        // comparisons.
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(headerDate)
        currentSelectedDate = selectedDate
        // In edit mode the booked slot is rebuilt as a Slot flagged true, from the end time,
        // schedule and start time of the passed AppointmentTimeslot. The appointment id is read so
        // the next screen can refer to the booking being changed.
        if (isEdit) {
            appointmentTimeSlot =
                intent?.getParcelableExtra(ARG_APPO_TIMESLOT) ?: AppointmentTimeslot()
            val endTime = appointmentTimeSlot.end_time
            val schedule = appointmentTimeSlot.schedule
            val startTime = appointmentTimeSlot.start_time
            selectedTimeSlot = Slot(true, endTime, schedule, startTime)
            selectedAppointmentId = intent?.getStringExtra(ARG_APPOINTMENT_ID) ?: ""
        }

        // get schedule and call api
        if (typeOfClinic == "OFFLINE" || typeOfClinic == "service") {
            callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, schedule)
        } else if (typeOfClinic == "ONLINE") {
            callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, "")
        }

        // apply clinic working days
        applyClinicWorkingWeekDay()

        // apply week days
        applySelectedWeekDay()
        // set date
        val calendar = Calendar.getInstance()
        // Seeds the picker's starting year, month and day from selectedDate, so the first opening
        // shows the starting date.
        calendar.time = AppAndroidUtils.getDateObjFromYYYYmmDDFormat(selectedDate)
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // pick another date and load its slots
        textViewDate.setOnClickListener {
            // The picker's month is 0-based, like Calendar.MONTH, and the header date takes 1-12.
            // Only picker choices update year, month and day; week-day taps do not. The picker
            // therefore reopens on the last picked date, or on the starting date.
            val datePickerDialog = DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
                year = selectedYear
                // Month stays 0-based here because it is handed back to DatePickerDialog as its
                // initial month.
                month = selectedMonth
                day = selectedDay
                setHeaderDateAndCallApi(selectedDay, selectedMonth + 1, selectedYear)
            }, year, month, day)
            // A date choice goes through setHeaderDateAndCallApi, which skips the request when the
            // same, successfully loaded date is picked again.
            datePickerDialog.show()
        }

        // add listener
        buttonBack.setOnClickListener {
            // Routed through onBackPressed so the back animation also plays for the on-screen
            // button.
            onBackPressed()
        }
        // week days selection
        textViewMon?.setOnClickListener {
            clickOnWeekDays("Monday")
        }
        textViewTue?.setOnClickListener {
            clickOnWeekDays("Tuesday")
        }
        textViewWes?.setOnClickListener {
            clickOnWeekDays("Wednesday")
        }
        textViewThu?.setOnClickListener {
            clickOnWeekDays("Thursday")
        }
        textViewFri?.setOnClickListener {
            clickOnWeekDays("Friday")
        }
        textViewSat?.setOnClickListener {
            clickOnWeekDays("Saturday")
        }
        textViewSun?.setOnClickListener {
            clickOnWeekDays("Sunday")
        }
    }

    /**
     * Moves the displayed date to the given weekday inside the same Monday-to-Sunday week, then
     * reloads. With days numbered Monday=0 through Sunday=6, the offset is target minus current:
     * added when positive, subtracted when negative, and 0 for the same day. For example, from a
     * Wednesday (2), tapping Monday (0) subtracts 2 days and tapping Saturday (5) adds 3. From a
     * Sunday, tapping Monday goes back 6 days rather than forward one. Tapping the day already
     * shown still sends a request.
     */
    private fun clickOnWeekDays(day: String) {
        // The current weekday comes from the text on screen, not from selectedDate. The header
        // text is therefore the state this method works from.
        val weekDay = AppAndroidUtils.getTodayWeekDay(textViewDate.text.toString())
        // An empty weekday result leaves the date unchanged and sends no request.
        if (weekDay.isNotEmpty()) {
            when {
                weekDay == "Monday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                        }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            5
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            6
                        )
                    }
                }
                weekDay == "Tuesday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            5
                        )
                    }
                    }
                weekDay == "Wednesday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    }
                weekDay == "Thursday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                }
                weekDay == "Friday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                }
                weekDay == "Saturday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            5
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                }
                weekDay == "Sunday" -> {
                    if (day == "Monday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            6
                        )
                    }
                    if (day == "Tuesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            5
                        )
                    }
                    if (day == "Wednesday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            4
                        )
                    }
                    if (day == "Thursday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            3
                        )
                    }
                    if (day == "Friday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            2
                        )
                    }
                    if (day == "Saturday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByMinusDays(
                            textViewDate.text.toString(),
                            1
                        )
                    }
                    if (day == "Sunday") {
                        textViewDate?.text = AppAndroidUtils.getWeekDayDatesByAddDays(
                            textViewDate.text.toString(),
                            0
                        )
                    }
                }
            }
            // Reached for any non-empty weekday. If weekDay matched none of the seven names, the
            // text is unchanged and the current date is simply requested again.
            setWeekDaysCallApi()
        }
    }

    /**
     * Re-derives selectedDate from the header text and requests slots with the same type rules as
     * setup. onStart uses it to repeat a cancelled request for whatever date is displayed.
     */
    private fun setWeekDaysCallApi() {
        // get schedule and call api
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(textViewDate.text.toString())
        if (typeOfClinic == "OFFLINE" || typeOfClinic == "service") {
            callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, schedule)
        } else if (typeOfClinic == "ONLINE") {
            callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, "")
        }
    }

    /**
     * Enables and colours each weekday from the clinic's working days. Days that are not working
     * days turn gray and are disabled, and a disabled TextView does not run its click listener, so
     * they cannot trigger clickOnWeekDays. All seven get the transparent drawable either way,
     * which clears any earlier blue highlight.
     */
    private fun applyClinicWorkingWeekDay() {
        val clinicWorkingDay = clinicResponse.clinic_working_day
        // With no working-day data, null or empty, the whole strip is hidden and no per-day state
        // is touched.
        if (clinicWorkingDay.isNullOrEmpty()) {
            llWeekDays?.visibility = View.GONE
        } else {
            llWeekDays?.visibility = View.VISIBLE

            // If this returns null, every `== true` test below fails, so all seven days end up
            // gray and disabled.
            val workingDays: WeekDays? =
                AppAndroidUtils.getClinicWorkingDaysAll(clinicWorkingDay)

            if (workingDays?.monday == true) {
                textViewMon.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewMon.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewMon.isEnabled = true
            } else {
                textViewMon.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewMon.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewMon.isEnabled = false
            }
            if (workingDays?.tuesday == true) {
                textViewTue.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewTue.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewTue.isEnabled = true
            } else {
                textViewTue.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewTue.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewTue.isEnabled = false
            }
            if (workingDays?.wednesday == true) {
                textViewWes.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewWes.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewWes.isEnabled = true
            } else {
                textViewWes.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewWes.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewWes.isEnabled = false
            }
            if (workingDays?.thursday == true) {
                textViewThu.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewThu.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewThu.isEnabled = true
            } else {
                textViewThu.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewThu.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewThu.isEnabled = false
            }
            if (workingDays?.friday == true) {
                textViewFri.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewFri.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewFri.isEnabled = true
            } else {
                textViewFri.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewFri.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewFri.isEnabled = false
            }
            if (workingDays?.saturday == true) {
                textViewSat.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewSat.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewSat.isEnabled = true
            } else {
                textViewSat.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewSat.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewSat.isEnabled = false
            }
            if (workingDays?.sunday == true) {
                textViewSun.setTextColor(ContextCompat.getColor(this, R.color.black))
                textViewSun.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewSun.isEnabled = true
            } else {
                textViewSun.setTextColor(ContextCompat.getColor(this, R.color.gray))
                textViewSun.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.bg_circle_transparent
                )
                textViewSun.isEnabled = false
            }
        }
    }

    /**
     * Highlights, in blue, the weekday of the date currently shown. It never resets the other
     * days, so it depends on applyClinicWorkingWeekDay having just cleared them. A date whose
     * weekday string is empty leaves the strip unchanged.
     */
    private fun applySelectedWeekDay() {
        val weekDay = AppAndroidUtils.getTodayWeekDay(textViewDate.text.toString())

        if (weekDay.isNotEmpty()) {
            when (weekDay) {

                "Monday" -> {
                    textViewMon.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewMon.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Tuesday" -> {
                    textViewTue.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewTue.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Wednesday" -> {
                    textViewWes.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewWes.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Thursday" -> {
                    textViewThu.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewThu.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Friday" -> {
                    textViewFri.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewFri.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Saturday" -> {
                    textViewSat.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewSat.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
                "Sunday" -> {
                    textViewSun.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.blue_header_color
                        )
                    )
                    textViewSun.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.bg_circle_blue_10dp
                    )
                }
            }
        }
    }

    /**
     * Takes a 1-12 month, which is why the picker callback adds 1. It converts the day, month and
     * year into selectedDate, then formats the display text from it. For example, day 5, month 3
     * and year 2024 give a selectedDate for 5 March 2024 and its display form.
     */
    internal fun setHeaderDateAndCallApi(day: Int, month: Int, year: Int) {
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(day, month, year)
        val weekDayDate = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate)
        // Both sides are trimmed before comparing, so surrounding spaces do not force a reload.
        val date = textViewDate?.text?.toString()?.trim()
        // Picking the date already shown makes no request, unless its last load did not succeed.
        if (date != weekDayDate.trim() || timeSlotsStale) {
            // The header text changes only when a request is about to be sent. Both the week-strip
            // weekday and later weekday taps are computed from this text.
            textViewDate?.text = weekDayDate
            if (typeOfClinic == "OFFLINE" || typeOfClinic == "service") {
                callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, schedule)
            } else if (typeOfClinic == "ONLINE") {
                callAppointmentTimeSlotApi(doctor.doctor_id ?: "", selectedClinicId, selectedDate, "")
            }
        }
    }

    /**
     * Loads the slots for one date. Without a connection it marks the data stale, shows the
     * offline message and returns before any loader appears. Otherwise it shows the loader, sends
     * the request with the date converted by getUTCDateFromyyyyMMdd and the isEdit flag, and
     * handles the result on the main thread. The loader is dismissed on every completed path,
     * success or failure.
     */
    private fun callAppointmentTimeSlotApi(
        doctorId: String,
        clinicId: String,
        selectedDate: String,
        schedule: String
    ) {
        if (!NetworkUtilities.isInternet(this)) {
            timeSlotsStale = true
            textViewNoData.text = getString(R.string.no_internet_connection)
            setViewVisibilityBasedOnData(View.GONE)
            layoutNoInternet.visibility = View.VISIBLE
            return
        }
        showLoader()
        // Each call replaces the stored Disposable with the new request's, so onStop can only
        // cancel the latest one.
        disposableTimeSlots = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetAppointmentTimeSlots(
                doctorId,
                clinicId,
                AppAndroidUtils.getUTCDateFromyyyyMMdd(selectedDate),
                schedule,
                isEdit
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Only a successful response clears the stale flag and reaches setData. Its body
                // may still be null, which setData tolerates through safe calls.
                if (it.isSuccessful) {
                    timeSlotsStale = false
                    setData(it.body(), schedule)
                } else {
                    timeSlotsStale = true
                    // A 401 goes to handleAuthorizationFailed instead of the generic error dialog.
                    // Every other non-success code is parsed by ErrorUtils, and its message is
                    // shown in a dialog.
                    if (it.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val err =
                            ErrorUtils.parseError(
                                it
                            )
                        showAPIErrorDialog(err.message)
                    }
                }
                dismissLoader()
            }, {
                // A stream error, such as a failed connection, marks the data stale so the same
                // date can be picked again to retry.
                timeSlotsStale = true
                dismissLoader()
                showErrorDialog()
            })
    }

    /**
     * Turns one response into screen state. For OFFLINE and service clinics it first checks the
     * clinic status for the requested session, and ONLINE goes straight to validation. It then
     * loads the clinic logo, hides the next-slot label and button when no slots came back, and
     * redraws the week strip for the displayed date.
     */
    private fun setData(appointmentTimeSlotList: AppointmentTimeSlotResponse?, schedule: String) {
        // Cleared before anything else, so a response that only shows a clinic status message
        // leaves no bookable slots. onNextButtonClick then reports that none are available.
        timeSlotsListFromServer.clear()
        when {
            typeOfClinic == "OFFLINE" || typeOfClinic == "service" -> {
                // Only "Morning" and "Evening" sessions, in any case, are checked. For any other
                // session string neither branch runs, so no slots are validated for these clinic
                // types.
                if (schedule.isNotEmpty() && schedule.equals("Morning", true)) {
                    // Only an explicit false means unavailable. A null status or a null flag
                    // counts as available and moves on to validation.
                    if (appointmentTimeSlotList?.clinic?.current_status?.is_available_in_morning == false) {
                        // The status views take the place of the list, and the message comes from
                        // the matching morning or evening text, or is blank when that text is
                        // null.
                        setViewsForClinicStatus()
                        textViewErrorClinicStatus.text =
                            appointmentTimeSlotList.clinic.current_status?.morning_availibility_msg
                                ?: ""
                    } else {
                        validateTimeSlotData(appointmentTimeSlotList)
                    }
                } else if (schedule.isNotEmpty() && schedule.equals("Evening", true)) {
                    if (appointmentTimeSlotList?.clinic?.current_status?.is_available_in_evening == false) {
                        setViewsForClinicStatus()
                        textViewErrorClinicStatus.text =
                            appointmentTimeSlotList.clinic.current_status?.evening_availibility_msg
                                ?: ""
                    } else {
                        validateTimeSlotData(appointmentTimeSlotList)
                    }
                }
            }
            typeOfClinic == "ONLINE" -> {
                validateTimeSlotData(appointmentTimeSlotList)
            }
        }

        // A null or empty logo stores "" in clinicLogoUrl and shows the bundled app icon instead.
        // A non-empty URL is loaded with Glide into the clinic image.
        val logoPic = appointmentTimeSlotList?.clinic?.logo
        clinicLogoUrl = logoPic ?: ""
        if (logoPic != null && logoPic.isNotEmpty()) {

            Glide.with(this).load(logoPic).into(imageViewClinicPic)

        } else {
            if ("examplehospital" != "sampleApp") {
                Glide.with(this).load(R.drawable.app_icon)
                    .into(imageViewClinicPic)
            }
        }

        // setViewsForClinicStatus leaves the slot label and next-slot button alone. This block
        // hides them whenever the response carried no slots for the clinic type, including the
        // status-message case.
        if (typeOfClinic == "OFFLINE" || typeOfClinic == "service") {
            val appointment_slots = appointmentTimeSlotList?.appointment_slots?.slots
            if (appointment_slots.isNullOrEmpty()) {
                textViewSlotLabel.visibility = View.GONE
                buttonAvailableNextSlot.visibility = View.GONE
            }
        } else if (typeOfClinic == "ONLINE") {
            // ONLINE slots are the morning list followed by the evening list. Either part may be
            // missing and then counts as empty.
            val timeSlotsList = ArrayList<Slot>()
            timeSlotsList.addAll(
                appointmentTimeSlotList?.online_appointment_slots?.morning_slot?.slots
                    ?: ArrayList()
            )
            timeSlotsList.addAll(
                appointmentTimeSlotList?.online_appointment_slots?.evening_slot?.slots
                    ?: ArrayList()
            )
            if (timeSlotsList.isEmpty()) {
                textViewSlotLabel.visibility = View.GONE
                buttonAvailableNextSlot.visibility = View.GONE
            }
        }

        // apply clinic working days
        applyClinicWorkingWeekDay()

        // apply week days
        applySelectedWeekDay()
    }

    /**
     * Fills timeSlotsListFromServer from the response, or shows the "no time slots" message in the
     * offline layout when there is nothing to show. For ONLINE clinics the morning slots come
     * first, so index 0 is the earliest morning slot when there is one and the earliest evening
     * slot otherwise.
     */
    private fun validateTimeSlotData(appointmentTimeSlotList: AppointmentTimeSlotResponse?) {
        when {
            typeOfClinic == "OFFLINE" || typeOfClinic == "service" -> {
                val timeSlotsList =
                    appointmentTimeSlotList?.appointment_slots?.slots
                if (timeSlotsList.isNullOrEmpty()) {
                    textViewNoData.text = getString(R.string.no_time_slots_available)
                    layoutNoInternet.visibility = View.VISIBLE
                    setViewVisibilityBasedOnData(View.GONE)
                } else {
                    // Clears any list selection from the previous date before the list contents
                    // change, so a stale index cannot point into the new list.
                    appointmentTimeSlotListAdapter.lastSelectedPosition = -1
                    // Appended rather than assigned, relying on setData having cleared the list
                    // first. Calling this method without that clear would mix old and new slots.
                    timeSlotsListFromServer.addAll(timeSlotsList)
                    layoutNoInternet.visibility = View.GONE
                    setTimeSlotData()
                }
            }
            typeOfClinic == "ONLINE" -> {
                val timeSlotsList = ArrayList<Slot>()
                timeSlotsList.addAll(
                    appointmentTimeSlotList?.online_appointment_slots?.morning_slot?.slots
                        ?: ArrayList()
                )
                timeSlotsList.addAll(
                    appointmentTimeSlotList?.online_appointment_slots?.evening_slot?.slots
                        ?: ArrayList()
                )
                if (timeSlotsList.isEmpty()) {
                    textViewNoData.text = getString(R.string.no_time_slots_available)
                    layoutNoInternet.visibility = View.VISIBLE
                    setViewVisibilityBasedOnData(View.GONE)
                } else {
                    appointmentTimeSlotListAdapter.lastSelectedPosition = -1
                    timeSlotsListFromServer.addAll(timeSlotsList)
                    layoutNoInternet.visibility = View.GONE
                    setTimeSlotData()
                }
            }
        }
    }

    /**
     * Lays out one set of slots. It always runs after at least one slot was stored, because
     * validateTimeSlotData calls it only for a non-empty list, and the `!!` reads below need a
     * non-null start and end time on the slot shown. The next-slot button is reset to its
     * unselected look and tag before either layout is chosen.
     */
    private fun setTimeSlotData() {

        timeSlotsList.clear()

        textViewSlotLabel.visibility = View.VISIBLE
        buttonAvailableNextSlot.visibility = View.VISIBLE
        if (typeOfClinic == "ONLINE") {
            // Only ONLINE clinics get the video icon on the right of the button. Other types keep
            // the button's existing drawables.
            buttonAvailableNextSlot.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_videocam_blue_24dp,
                0
            )
        }
        // The tag is the selection flag read by onListItemClick, onNextSlotButtonClick and
        // onNextButtonClick. Only the strings "selected" and "NotSelected" are used.
        buttonAvailableNextSlot.tag = "NotSelected"
        buttonAvailableNextSlot.setTextColor(ContextCompat.getColor(this, R.color.blue_text_color))
        buttonAvailableNextSlot.setBackgroundResource(R.drawable.rounded_blue_border)
        // Edit mode on the booking's original date shows the confirmed slot on the button, hides
        // Next and labels the list as a change option. Returning to the original date after
        // visiting another one restores this layout, because selectedTimeSlot is rebuilt from the
        // booking each time.
        if (isEdit && currentSelectedDate == selectedDate) {
            selectedTimeSlot = Slot(
                true,
                appointmentTimeSlot.end_time,
                appointmentTimeSlot.schedule,
                appointmentTimeSlot.start_time
            )
            buttonNext.visibility = View.INVISIBLE
            textViewSlotLabel.text = getString(R.string.confirmed_slot)
            textViewMoreSlot.text = getString(R.string.change_the_slot)
            val startTime = AppAndroidUtils.getTimeFromUTC(selectedTimeSlot.start_time!!)
            val endTime = AppAndroidUtils.getTimeFromUTC(selectedTimeSlot.end_time!!)
            val timeSlot = "$startTime-$endTime"
            buttonAvailableNextSlot.text = timeSlot

            // Here the list gets every server slot, including index 0, because the button shows
            // the confirmed slot rather than the first server slot. With only one slot the list
            // stays empty and its views keep their earlier visibility.
            if (timeSlotsListFromServer.size > 1) {
                timeSlotsList.addAll(timeSlotsListFromServer)
                setViewVisibilityBasedOnData(View.VISIBLE)
                textViewErrorClinicStatus.visibility = View.GONE
            }
            appointmentTimeSlotListAdapter.notifyDataSetChanged()
            // Runs the button's click listener as though it were tapped, so the confirmed slot
            // appears selected as soon as the data loads.
            buttonAvailableNextSlot.callOnClick()
        } else {
            buttonNext.visibility = View.VISIBLE
            textViewSlotLabel.text = getString(R.string.next_available_slot)
            textViewMoreSlot.text = getString(R.string.search_for_more_slots)
            // For a new booking, or for another date while editing, the button shows the first
            // server slot as start-end times converted from UTC.
            val startTime =
                AppAndroidUtils.getTimeFromUTC(timeSlotsListFromServer[0].start_time!!)
            val endTime = AppAndroidUtils.getTimeFromUTC(timeSlotsListFromServer[0].end_time!!)
            val timeSlot = "$startTime-$endTime"
            buttonAvailableNextSlot.text = timeSlot

            // The list shows everything except that first slot. For example, server slots A, B and
            // C put A on the button and B and C at list positions 0 and 1. A single slot leaves
            // the list empty, and its views are not made visible.
            if (timeSlotsListFromServer.size > 1) {
                timeSlotsList.addAll(timeSlotsListFromServer)
                timeSlotsList.removeAt(0)
                setViewVisibilityBasedOnData(View.VISIBLE)
                textViewErrorClinicStatus.visibility = View.GONE
            }

            appointmentTimeSlotListAdapter.notifyDataSetChanged()
            textViewSlotLabel.text = getString(R.string.next_available_slot)
            textViewMoreSlot.text = getString(R.string.search_for_more_slots)
        }
    }

    /**
     * Shows or hides the label, next-slot button, "more slots" text, both arrows, the list and
     * Next together, with the same visibility value.
     */
    private fun setViewVisibilityBasedOnData(value: Int) {
        textViewSlotLabel.visibility = value
        buttonAvailableNextSlot.visibility = value
        textViewMoreSlot.visibility = value
        iconArrowUp.visibility = value
        recyclerViewTimeSlots.visibility = value
        iconArrowDown.visibility = value
        buttonNext.visibility = value
    }

    /**
     * Used when the clinic is closed for the chosen session. It hides the list controls and Next
     * and shows the status message, but leaves the label and next-slot button for setData to hide.
     */
    private fun setViewsForClinicStatus() {
        textViewMoreSlot.visibility = View.GONE
        iconArrowUp.visibility = View.GONE
        recyclerViewTimeSlots.visibility = View.GONE
        iconArrowDown.visibility = View.GONE
        buttonNext.visibility = View.GONE
        textViewErrorClinicStatus.visibility = View.VISIBLE
    }

    /**
     * The adapter's item is expected to be an Int position. Any other type makes this cast throw
     * ClassCastException.
     */
    override fun onListItemClick(item: Any) {

        onListItemClick(item as Int)
    }

    /**
     * A list tap makes Next visible and, if the next-slot button was selected, returns it to its
     * unselected look and tag. Only one of the two selection sources is then active. The position
     * value itself is not read here, because onNextButtonClick later uses the adapter's
     * lastSelectedPosition.
     */
    fun onListItemClick(item: Int) {
        buttonNext.visibility = View.VISIBLE
        if (buttonAvailableNextSlot.tag == "selected") {
            buttonAvailableNextSlot.tag = "NotSelected"
            buttonAvailableNextSlot.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.blue_text_color
                )
            )
            buttonAvailableNextSlot.setBackgroundResource(R.drawable.rounded_blue_border)
        }
    }

    /**
     * Marks the next-slot button as the choice and clears the list selection by resetting
     * lastSelectedPosition and redrawing. In edit mode on the original date Next stays hidden,
     * since the button already holds the booked slot.
     */
    fun onNextSlotButtonClick(view: View) {
        if (isEdit && currentSelectedDate == selectedDate) {
            buttonNext.visibility = View.INVISIBLE
        }
        buttonAvailableNextSlot.tag = "selected"
        buttonAvailableNextSlot.setTextColor(ContextCompat.getColor(this, R.color.white))
        buttonAvailableNextSlot.setBackgroundResource(R.drawable.selected_time_slot)
        appointmentTimeSlotListAdapter.lastSelectedPosition = -1
        appointmentTimeSlotListAdapter.notifyDataSetChanged()
    }

    /**
     * Confirms the choice and moves on. There must be at least one server slot, and when the
     * button is not selected a list row must be chosen. Either failure shows a validation dialog
     * and stays on the screen.
     */
    fun onNextButtonClick(view: View) {
        if (timeSlotsListFromServer.isEmpty()) {
            showValidationDialog(getString(R.string.no_time_slots_available))
            return
        }
        // A non-empty server list means setTimeSlotData ran for the current data and set the tag.
        // The tag is therefore one of the two known strings at this point.
        if (buttonAvailableNextSlot.tag == "NotSelected") {

            if (appointmentTimeSlotListAdapter.lastSelectedPosition == -1) {
                showValidationDialog(getString(R.string.error_select_timeslot))
                return
            }
        }

        // A selected button always takes timeSlotsListFromServer[0], even in edit mode where the
        // button displays the confirmed slot. Otherwise the adapter position indexes
        // timeSlotsList, which for new bookings skips the first slot. With server slots A, B and
        // C, list position 1 gives C.
        selectedTimeSlot = if (buttonAvailableNextSlot.tag == "selected") {
            timeSlotsListFromServer[0]
        } else {
            timeSlotsList[appointmentTimeSlotListAdapter.lastSelectedPosition]
        }

        // Edits, and new bookings with a video fee, go to the preview screen. New bookings without
        // a fee go to the purpose-of-visit screen first.
        if (isEdit) {
            openAppointmentPreviewActivity()
        } else {
            if (videoFee.isNotEmpty()) {
                // online booking
                openAppointmentPreviewActivity()
            } else {
                // open purpose of visit activity
                openAppointmentPOVActivity()
            }
        }
    }

    /**
     * Passes the header text in display form, not selectedDate, along with the chosen slot and all
     * booking context read in setup. The empty string fills that parameter position with no value
     * of its own.
     */
    private fun openAppointmentPreviewActivity() {
        val intent = AppointmentPreviewActivity.getIntent(
            this,
            doctor,
            childId,
            childName,
            textViewDate.text.toString(),
            selectedTimeSlot,
            selectedClinicId,
            selectedClinicName,
            isEdit,
            selectedAppointmentId,
            clinicLogoUrl,
            typeOfClinic,
            videoFee,
            clinicServiceId,
            bookingType,
            "",
            clinicResponse
        )
        startActivity(intent)
    }

    /**
     * A null custom purpose list from the clinic response is replaced with an empty list before it
     * is passed on.
     */
    private fun openAppointmentPOVActivity() {
        val appointmentDate = textViewDate.text.toString()
        val customPurposeOfVisits = clinicResponse.custom_purpose_of_visits
        val intent = AppointmentPOVActivity.getIntent(
            this, doctor, childId, childName, appointmentDate, selectedTimeSlot,
            selectedClinicId, selectedClinicName, isEdit, selectedAppointmentId, clinicLogoUrl,
            typeOfClinic, videoFee, clinicServiceId, bookingType, customPurposeOfVisits ?: arrayListOf(), clinicResponse
        )
        startActivity(intent)
    }

    /**
     * A request still in flight is flagged for a repeat in onStart, then cancelled so its callback
     * cannot touch views while the activity is stopped. The loader is dismissed because the
     * cancelled request will never reach its own dismiss call.
     */
    override fun onStop() {
        super.onStop()
        if (disposableTimeSlots?.isDisposed == false) {
            reloadTimeSlotsOnStart = true
        }
        disposableTimeSlots?.dispose()
        dismissLoader()
    }

    /**
     * A slot request that was cancelled in onStop is issued again for the same date.
     */
    override fun onStart() {
        // The flag is cleared before the reload, so each cancelled request is repeated at most
        // once per start.
        super.onStart()
        if (reloadTimeSlotsOnStart) {
            reloadTimeSlotsOnStart = false
            setWeekDaysCallApi()
        }
    }

    /**
     * The back transition is started after super.onBackPressed, which finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {

        /**
         * Each key is written once in getIntent and read once in setUpDataWithView. A key changed
         * on one side only makes the read fall back to its default.
         */
        private const val ARG_DOCTOR = "ARG_DOCTOR"
        private const val ARG_CHILD = "ARG_CHILD"
        private const val ARG_CHILD_NAME = "ARG_CHILD_NAME"
        private const val ARG_CLINIC = "ARG_CLINIC"
        private const val ARG_HEADER_DATE = "ARG_HEADER_DATE"
        private const val ARG_TYPE_OF_CLINIC = "ARG_TYPE_OF_CLINIC"
        private const val ARG_VIDEO_FEE = "ARG_VIDEO_FEE"
        private const val ARG_SCHEDULE = "ARG_SCHEDULE"
        private const val ARG_APPO_TIMESLOT = "ARG_APPO_TIMESLOT"
        private const val ARG_CLINIC_NAME = "ARG_CLINIC_NAME"
        private const val ARG_IS_EDIT = "ARG_IS_EDIT"
        private const val ARG_APPOINTMENT_ID = "ARG_APPOINTMENT_ID"
        private const val ARG_CLINIC_RESPONSE = "ARG_CLINIC_RESPONSE"

        /**
         * Builds the launch Intent for this screen and puts every argument under the keys that
         * setUpDataWithView reads. A null clinicResponse is stored as-is and read back as an empty
         * GetClinicListResponse. The default appointmentTimeSlot and appointmentId are only read
         * when isEdit is true. clinicServiceId and bookingType use literal keys that must match
         * the reads in setup.
         */
        fun getIntent(
            activity: Activity,
            doctor: ChildDoctor,
            childId: String,
            childName: String,
            headerDate: String,
            selectedClinicId: String,
            typeOfClinic: String,
            videoFee: String,
            schedule: String,
            selectedClinicName: String,
            isEdit: Boolean,
            clinicResponse: GetClinicListResponse?,
            clinicServiceId: Int = 0,
            bookingType: String = "",
            appointmentTimeSlot: AppointmentTimeslot = AppointmentTimeslot(),
            appointmentId: String = ""
        ): Intent {
            val intent = Intent(activity, AppointmentTimeSlotActivity::class.java)
            intent.putExtra(ARG_DOCTOR, doctor)
            intent.putExtra(ARG_CHILD, childId)
            intent.putExtra(ARG_CHILD_NAME, childName)
            intent.putExtra(ARG_HEADER_DATE, headerDate)
            intent.putExtra(ARG_CLINIC, selectedClinicId)
            intent.putExtra(ARG_TYPE_OF_CLINIC, typeOfClinic)
            intent.putExtra(ARG_VIDEO_FEE, videoFee)
            intent.putExtra(ARG_SCHEDULE, schedule)
            intent.putExtra(ARG_APPO_TIMESLOT, appointmentTimeSlot)
            intent.putExtra(ARG_CLINIC_NAME, selectedClinicName)
            intent.putExtra(ARG_IS_EDIT, isEdit)
            intent.putExtra(ARG_CLINIC_RESPONSE, clinicResponse)
            intent.putExtra("clinic_service_id", clinicServiceId)
            intent.putExtra("booking_type", bookingType)
            intent.putExtra(ARG_APPOINTMENT_ID, appointmentId)
            return intent
        }
    }
}
