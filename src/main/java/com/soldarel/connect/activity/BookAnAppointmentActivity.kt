/*
 * Shows a doctor's booking screen for one clinic. It reads the doctor, child, clinic and date from
 * the intent, fills the doctor card and the clinic's morning and evening sessions, and lets the
 * user open the time-slot screen for either session. Picking a new header date, or tapping another
 * active doctor of the clinic, calls the clinic-list API for that doctor and date, keeps only the
 * entry whose id matches the current clinic, and redraws the screen through setUpDataWithView. A
 * doctor tap goes from onListItemClick through the listener field, which is this activity, to
 * setData. onStop cancels a call still in flight and onRestart repeats it.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.ClinicDoctorsListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.interfaces.SimpleCallbackListener
import com.soldarel.connect.model.appointment.ConsultationTime
import com.soldarel.connect.model.appointment.DoctorCurrentStatus
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_book_an_appointment.*
import java.util.Calendar

/**
 * The activity is both the click listener and the doctor callback handed to the other-doctors
 * adapter, so a tap on a list item ends up in setData here.
 */
class BookAnAppointmentActivity : BaseActivity(), OnListItemClickListener<Int>, SimpleCallbackListener<ChildDoctor> {

    /**
     * Holds the latest clinic-list request so onStop can cancel it. Each new call replaces it.
     */
    private var disposableGetClinicList: Disposable? = null
    /**
     * Set in onStop only when a request was still running. onRestart clears it and repeats the
     * request once.
     */
    private var isClinicListInterrupted = false
    /**
     * True after a load that was skipped for lack of network or that failed, so
     * setHeaderDateAndCallApi refetches even when the picked date equals the one shown. A
     * successful response sets it back to false, and a 401 leaves it unchanged.
     */
    private var clinicListStale = false

    /**
     * Doctor, child and clinic start as empty models and are replaced from intent extras in
     * getBundleData. Later, setData swaps the doctor and a successful clinic-list response swaps
     * the clinic.
     */
    private var doctor = ChildDoctor()
    private var children = Children()
    private var clinic = GetClinicListResponse()
    /**
     * Holds the date in two forms over time: first the raw string from the intent, then, once a
     * date is picked or setData runs, the getDateWithDashSeparator form that callGetClinicList
     * sends.
     */
    private var selectedDate = ""
    /**
     * Last working-days text computed for each session. An empty string hides the matching row.
     */
    private var workingDaysMorning = ""
    private var workingDaysEvening = ""
    /**
     * Points at this activity, so onListItemClick hands the doctor it builds to setData.
     */
    private var listener: SimpleCallbackListener<ChildDoctor>? = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_an_appointment)
        // Extras must be read before setUpDataWithView, which draws from doctor, children and
        // clinic.
        getBundleData()
        setUpDataWithView()
    }

    private fun getBundleData() {
        startFwdAnimation(this)
        // A missing extra falls back to an empty model, so the screen still draws, with blank
        // fields.
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent?.getParcelableExtra(ARG_CHILD) ?: Children()
        clinic = intent?.getParcelableExtra(ARG_CLINIC) ?: GetClinicListResponse()
        selectedDate = intent?.getStringExtra(ARG_SELECTED_DATE) ?: ""
        // The header shows the date string exactly as passed in. Later picks replace it with the
        // getDateMMMddYYYYformat form.
        textViewDate?.text = selectedDate
    }

    /**
     * Draws the whole screen from the current doctor, children and clinic and reattaches every
     * click listener. It runs again after each successful clinic-list load, so each view it
     * touches is set explicitly to shown or hidden rather than relying on its previous state.
     */
    fun setUpDataWithView() {
        // Stores the selected child's name and id in shared preferences, using empty strings when
        // either is null.
        SharedPreferenceManager.setSelectedChildName(children.name.orEmpty(), children.id.orEmpty())
        //Set Doctor Details
        setDoctorCardData(doctor)
        //Set Clinic Details
        if (!clinic.logo.isNullOrEmpty()) {
            // Loads the clinic logo when there is one. Otherwise every flavor but one falls back
            // to the app icon, and that one leaves the image view as it is.
            Glide.with(this).load(clinic.logo).into(imageViewClinicPic)
        } else if (BuildConfig.FLAVOR != "soldarelConnect") {
            Glide.with(this).load(R.drawable.app_icon).into(imageViewClinicPic)
        }
        if (BuildConfig.FLAVOR == "healthAvenue") {
            // One flavor relabels the other-doctors section.
            label?.text = "Other services at the centre"
        }
        textViewClinicName?.text = clinic.name
        clinicLandline?.text = clinic.landline
        clinicMobile?.text = clinic.mobile
        //Set Clinic Morning Details
        clinicDataSetForMorning(clinic.consultation_time ?: ConsultationTime(),
            clinic.current_status ?: DoctorCurrentStatus())
        //Set Clinic Evening Details
        clinicDataSetForEvening(clinic.consultation_time ?: ConsultationTime(),
            clinic.current_status ?: DoctorCurrentStatus())
        //Set Doctors List
        if (clinic.other_doctors.isNullOrEmpty()) {
            layoutOtherDoctors?.visibility = View.GONE
        } else {
            // Only doctors whose is_active is exactly true are listed. onListItemClick applies the
            // same filter, so adapter positions index the same list. If every doctor is inactive,
            // the section still shows, with an empty list.
            val listOtherDoctors = clinic.other_doctors?.filter { it.is_active == true }?.toMutableList() ?: ArrayList()
            val adapter = ClinicDoctorsListAdapter(listOtherDoctors, this, this)
            recyclerViewDoctors?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            recyclerViewDoctors?.adapter = adapter
            layoutOtherDoctors?.visibility = View.VISIBLE
        }
        //Set Book Now Button
        textViewBookNowMorningSlot?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Without network the tap does nothing here. The session name is passed on as the
            // schedule for the time-slot screen.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                openTimeSlotActivity("Morning")
            }
        }
        //Set Book Now Button
        textViewBookNowEveningSlot?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            if (AppAndroidUtils.isNetWorkAvailable()) {
                openTimeSlotActivity("Evening")
            }
        }
        //Calendar Date Set
        textViewDate?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            val c = Calendar.getInstance()
            var mYear = c[Calendar.YEAR]
            var mMonth = c[Calendar.MONTH]
            var mDay = c[Calendar.DAY_OF_MONTH]
            // The picker opens on today's date. DatePicker months are zero-based, so the callback
            // adds one before setHeaderDateAndCallApi; a picked March arrives as 2 and is passed
            // on as 3.
            val datePickerDialog = DatePickerDialog(this,
                { _, year, monthOfYear, dayOfMonth ->
                    setHeaderDateAndCallApi(dayOfMonth, monthOfYear + 1, year)
                    mYear = year
                    mMonth = monthOfYear
                    mDay = dayOfMonth
                }, mYear, mMonth, mDay)
            val now = Calendar.getInstance()
            // Days before now cannot be picked.
            datePickerDialog.datePicker.minDate = now.timeInMillis //mintime
            datePickerDialog.show()
        }
        buttonBack?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            onBackPressed()
        }
        doctorLayout?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Opens the profile of the doctor currently on the card, which setData may have
            // swapped.
            startActivity(DoctorProfileActivity.getIntent(this, doctor, children))
        }
        // Underlines the clinic name; the tap target is the whole clinicLayout below.
        textViewClinicName?.paintFlags = textViewClinicName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        clinicLayout?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            startActivity(ClinicProfileActivity.getIntent(this, clinic, doctor))
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Fills the morning session card: the time range, either the Book Now button or the
     * unavailability message, the next ETA with its waiting count, which slot layouts show, and
     * the morning working days. Any exception is printed, and the views stay as far as they got.
     */
    private fun clinicDataSetForMorning(consultation_time: ConsultationTime, current_status: DoctorCurrentStatus) {
        try {
            //Set Appointment Clinic Time
            if (clinic.consultation_time?.is_active_morning != false) {
                textViewMorningClinicTime?.text = AppAndroidUtils.getStartAndEndTime(clinic.consultation_time?.morning_start_time,
                    clinic.consultation_time?.morning_end_time)
            } else {
                textViewMorningClinicTime?.text =
                    AppAndroidUtils.getStartAndEndTime(consultation_time.morning_start_time, consultation_time.morning_end_time)
            }
            //Book Now Button Set
            if (clinic.current_status?.is_available_in_morning != false) {
                textViewBookNowMorningSlot?.visibility = View.VISIBLE
                textViewMorningClinicDetails?.visibility = View.GONE
                textViewMorningClinicDetails1?.visibility = View.GONE
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike GONE.
                textViewBookNowMorningSlot?.visibility = View.INVISIBLE
                val clinicDetails = current_status.morning_availibility_msg ?: ""
                // The message is split at its first period only. "Doctor on leave. Back on Monday"
                // gives "Doctor on leave" on the first line and " Back on Monday" on the second.
                // "Doctor on leave." gives an empty second part, which is hidden below.
                val parts = clinicDetails.split(".", limit = 2)
                if (parts.isEmpty()) {
                    textViewMorningClinicDetails?.visibility = View.GONE
                    textViewMorningClinicDetails1?.visibility = View.GONE
                } else if (parts.size == 1) {
                    // With no period in the message, the whole text goes on the first line.
                    textViewMorningClinicDetails?.visibility = View.VISIBLE
                    textViewMorningClinicDetails1?.visibility = View.GONE
                    textViewMorningClinicDetails?.text = clinicDetails
                } else {
                    textViewMorningClinicDetails?.visibility = View.VISIBLE
                    textViewMorningClinicDetails?.text = parts[0]
                    if (TextUtils.isEmpty(parts[1])) {
                        textViewMorningClinicDetails1?.visibility = View.GONE
                    } else {
                        textViewMorningClinicDetails1?.visibility = View.VISIBLE
                        textViewMorningClinicDetails1?.text = parts[1]
                    }
                }
            }
            // The ETA line shows only when morning_eta is non-empty.
            if (TextUtils.isEmpty(clinic.current_status?.morning_eta)) {
                textViewMorningClinicNextTime?.visibility = View.GONE
            } else {
                textViewMorningClinicNextTime?.visibility = View.VISIBLE
                val total = clinic.current_status?.morning_total_appointment
                val completed = clinic.current_status?.morning_completed_appointment
                // With a total of 12 and 9 completed, waiting is 3, and the line reads the
                // formatted ETA followed by "(3 patients waiting)". A null count, or a difference
                // of zero or less, shows the ETA alone.
                val waiting = if (total != null && completed != null) total - completed else 0
                if (waiting > 0) {
                    textViewMorningClinicNextTime?.text =
                        "${AppAndroidUtils.convertDateInToHHMMA(clinic.current_status?.morning_eta)} " + "($waiting patients waiting)"
                } else {
                    textViewMorningClinicNextTime?.text =
                        AppAndroidUtils.convertDateInToHHMMA(clinic.current_status?.morning_eta)
                }
            }
            // Only an explicit true shows the morning layout; null hides it, unlike the checks
            // above. Showing it also hides the combined layout.
            if (clinic.consultation_time?.is_active_morning == true) {
                layoutMorningSlot?.visibility = View.VISIBLE
                layoutBothSlot?.visibility = View.GONE
            } else {
                layoutMorningSlot?.visibility = View.GONE
            }
            // When both sessions are explicitly false, the combined layout replaces both session
            // layouts. clinicDataSetForEvening then also leaves the evening layout hidden, because
            // its check needs an explicit true.
            if (clinic.consultation_time?.is_active_morning == false &&
                clinic.consultation_time?.is_active_evening == false
            ) {
                layoutMorningSlot?.visibility = View.GONE
                layoutEveningSlot?.visibility = View.GONE
                layoutBothSlot?.visibility = View.VISIBLE
            }
            //Clinic working days
            workingDaysMorning = AppAndroidUtils.getClinicWorkingDays(clinic.clinic_working_day ?: ArrayList(), false)
            // getClinicWorkingDays is called with false here and with true for the evening. An
            // empty result hides the row.
            if (workingDaysMorning.isEmpty()) {
                llWorkingDaysSlotMorning?.visibility = View.GONE
            } else {
                textViewWorkingDaysMorning?.text = workingDaysMorning
                llWorkingDaysSlotMorning?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Evening counterpart of clinicDataSetForMorning, with the same null rules, split and
     * waiting-count logic. Only the morning method can show the combined layout; this one only
     * hides it, when the evening is explicitly active.
     */
    private fun clinicDataSetForEvening(consultation_time: ConsultationTime, current_status: DoctorCurrentStatus) {
        try {
            //Appointment Clinic Time
            if (clinic.consultation_time?.is_active_evening != false) {
                textViewEveningClinicTime?.text = AppAndroidUtils.getStartAndEndTime(clinic.consultation_time?.evening_start_time,
                    clinic.consultation_time?.evening_end_time)
            } else {
                textViewEveningClinicTime?.text =
                    AppAndroidUtils.getStartAndEndTime(consultation_time.evening_start_time, consultation_time.evening_end_time)
            }
            //Book Now Button Set
            if (clinic.current_status?.is_available_in_evening != false) {
                textViewBookNowEveningSlot?.visibility = View.VISIBLE
                textViewEveningClinicDetails?.visibility = View.GONE
                textViewEveningClinicDetails1?.visibility = View.GONE
            } else {
                textViewBookNowEveningSlot?.visibility = View.INVISIBLE
                val clinicDetails = current_status.evening_availibility_msg ?: ""
                val parts = clinicDetails.split(".", limit = 2)
                if (parts.isEmpty()) {
                    textViewEveningClinicDetails?.visibility = View.GONE
                    textViewEveningClinicDetails1?.visibility = View.GONE
                } else if (parts.size == 1) {
                    textViewEveningClinicDetails?.visibility = View.VISIBLE
                    textViewEveningClinicDetails1?.visibility = View.GONE
                    textViewEveningClinicDetails?.text = clinicDetails
                } else {
                    textViewEveningClinicDetails?.visibility = View.VISIBLE
                    textViewEveningClinicDetails?.text = parts[0]
                    if (TextUtils.isEmpty(parts[1])) {
                        textViewEveningClinicDetails1?.visibility = View.GONE
                    } else {
                        textViewEveningClinicDetails1?.visibility = View.VISIBLE
                        textViewEveningClinicDetails1?.text = parts[1]
                    }
                }
            }
            if (TextUtils.isEmpty(clinic.current_status?.evening_eta)) {
                textViewEveningClinicNextTime?.visibility = View.GONE
            } else {
                textViewEveningClinicNextTime?.visibility = View.VISIBLE
                val total = clinic.current_status?.evening_total_appointment
                val completed = clinic.current_status?.evening_completed_appointment
                val waiting = if (total != null && completed != null) total - completed else 0
                if (waiting > 0) {
                    textViewEveningClinicNextTime?.text =
                        "${AppAndroidUtils.convertDateInToHHMMA(clinic.current_status?.evening_eta)} " + "($waiting patients waiting)"
                } else {
                    textViewEveningClinicNextTime?.text =
                        AppAndroidUtils.convertDateInToHHMMA(clinic.current_status?.evening_eta)
                }
            }
            if (clinic.consultation_time?.is_active_evening == true) {
                layoutEveningSlot?.visibility = View.VISIBLE
                layoutBothSlot?.visibility = View.GONE
            } else {
                layoutEveningSlot?.visibility = View.GONE
            }
            //Clinic working days
            workingDaysEvening = AppAndroidUtils.getClinicWorkingDays(clinic.clinic_working_day ?: ArrayList(), true)
            if (workingDaysEvening.isEmpty()) {
                llWorkingDaysSlotEvening?.visibility = View.GONE
            } else if (BuildConfig.FLAVOR == "samplePractice") {
                textViewWorkingDaysEvening?.text = workingDaysEvening
                llWorkingDaysSlotEvening?.visibility = View.VISIBLE
                textViewEvening?.visibility = View.GONE
            } else {
                textViewWorkingDaysEvening?.text = workingDaysEvening
                llWorkingDaysSlotEvening?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Opens the time-slot screen for "Morning" or "Evening". The date passed is the header text,
     * not selectedDate, so it is in whatever form the header currently shows. Exceptions from
     * building or starting the intent are printed, and the tap then does nothing.
     */
    private fun openTimeSlotActivity(schedule: String) {
        try {
            startActivity(
                AppointmentTimeSlotActivity.getIntent(this, doctor, children.id.orEmpty(),
                    children.name.orEmpty(), textViewDate.text.toString(),
                    clinic.id.orEmpty(), "OFFLINE", "", schedule, clinic.name.orEmpty(), false,
                    clinic
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the doctor card. It runs at setup and again from setData when another doctor is
     * chosen, so the image and texts are overwritten each time.
     */
    private fun setDoctorCardData(doctor: ChildDoctor) {
        // The gender check ignores case. Any other value, including null, is passed as false.
        loadDoctorImageGenderWise(doctor.doctor_profile_img, imageViewDocPic,
            doctor.doctor_gender.equals("male", true))
        textViewDoctorName.text = AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
        // One flavor uses a 17sp name; the others keep the layout's size.
        if (BuildConfig.FLAVOR == "samplePractice") {
            textViewDoctorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        }
        if (BuildConfig.FLAVOR == "healthAvenue") {
            textViewLabel.visibility = View.GONE
        }
        // Some doctors get a fixed type and degree; all others show their profile data
        when (doctor.doctor_name) {
            "Sample Doctor 1" -> {
                textViewDocType?.text = "Orthipaedic and Spine Surgeon"
                textViewDocDegree?.text = "MBBS, MS, DNB, MNAMS, FISS Korea"
            }
            "Sample Doctor 2" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, FCCCM, MRCP, PGP"
            }
            "Sample Doctor 3" -> {
                textViewDocType?.text = "Obstetrician & Gynecologist"
                textViewDocDegree?.text = "MBBS, DGO"
            }
            "at Twacha Clinic" -> {
                textViewDocType?.text = "Dermatologist | Cosmetologist | Sexologist"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor 4" -> {
                textViewDocType?.text = "Diabetes, Obesity and Sports Medicine"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor 5" -> {
                textViewDocType?.text = "Wellness & Lifestyle Consultant"
                textViewDocDegree?.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
            }
            "Sample Doctor 6" -> {
                textViewDocType?.text = "Orthopaedic Surgeon | Knee Specialist"
                textViewDocDegree?.text = "MBBS, DNB"
            }
            "Sample Doctor 7" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, Diploma in Diabetes Mellitus"
            }
            "Sample Doctor 8" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, MD, FRCP Edin"
            }
            "Sample Doctor 9" -> {
                textViewDocType?.text = "OBG Physiotherapist"
                textViewDocDegree?.text = "BPT, MPT (OBG), MIAP"
            }
            "Sample Doctor 10" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, MRCPCH, DCH (UK)"
            }
            "Sample Doctor 11" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
            }
            "Sample Doctor 12" -> {
                textViewDocType?.text = "Psychiatrist"
                textViewDocDegree?.text = "D.N.B. (Psych.), D.P.M., MNAMS"
            }
            "Sample Doctor 13" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, DCH, MRCPCH, PGDPN"
            }
            "Sample Doctor 14" -> {
                textViewDocType?.text = "Functional Medicine"
                textViewDocDegree?.text = "MBBS"
            }
            "Sample Doctor 15" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, DCH, FIAMS"
            }
            "Pathology" -> {
                textViewDocType?.text = "Pathologist"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor 16" -> {
                textViewDocType?.text = "Infertility Specialist"
                textViewDocDegree?.text = "MBBS, DGO, FAGE"
            }
            "Sample Doctor 17" -> {
                textViewDocType?.text = "Ophthalmologist"
                textViewDocDegree?.text = "MBBS, DRCOphth (UK)"
            }
            else -> {
                // Any name not matched above lands here. Matching is exact and case-sensitive, so
                // a name that differs only in case or spacing also lands here. The qualifications
                // are joined into one comma-separated string.
                textViewDocType.text = doctor.specialization
                textViewDocDegree.text =
                    AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctor.education_ary)
            }
        }
        imageViewDocPic.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
    }


    /**
     * Receives the picked date with a one-based month. selectedDate is updated even when no call
     * is made, so a later setData or restart uses the new value.
     */
    private fun setHeaderDateAndCallApi(dayOfMonth: Int, monthOfYear: Int, year: Int) {
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(dayOfMonth, monthOfYear, year)
        // The header is compared in this display form, not in the dash-separated form kept in
        // selectedDate.
        val date = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate)
        // The clinic list is fetched only when the shown date actually changes or the last load did
        // not succeed, so picking the same loaded date again makes no call.
        if (textViewDate?.text?.trim() != date.trim() || clinicListStale) {
            textViewDate?.text = date
            callGetClinicList(doctor.doctor_id.orEmpty(), selectedDate)
        }
    }

    /**
     * Fetches the clinic list for a doctor and date. On success it replaces clinic with the entry
     * whose id matches the current clinic, then redraws the screen.
     */
    private fun callGetClinicList(doctorId: String, date: String) {
        // Without network nothing is requested. Marking the list stale lets the user pick the same
        // date again to retry.
        if (!NetworkUtilities.isInternet(this)) {
            clinicListStale = true
            showNoInternetDialog()
            return
        }
        // The loader shown here is dismissed on every response path below and also in onStop.
        showLoader()
        // The date is converted by getUTCDateFromyyyyMMdd before sending. The request runs on the
        // io scheduler, and the result is handled on the main thread because the handler updates
        // views.
        disposableGetClinicList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetClinicList(doctorId, AppAndroidUtils.getUTCDateFromyyyyMMdd(date))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ getClinicListResList ->
                if (getClinicListResList.isSuccessful) {
                    //Success
                    clinicListStale = false
                    // An empty list shows a no-data message and keeps the current clinic on
                    // screen.
                    if (getClinicListResList.body()!!.isEmpty()) {
                        showAPIErrorDialog(getString(R.string.no_data_available))
                    } else if (!getClinicListResList.body().isNullOrEmpty()) {
                        // Only the entry with the same clinic id is used. If the list lacks it,
                        // the loader is dismissed and the subscriber returns early, leaving the
                        // screen unchanged.
                        val clinicDetails =
                            getClinicListResList.body()?.firstOrNull { it.id == clinic.id } ?: run {
                                dismissLoader()
                                return@subscribe
                            }
                        this.clinic = clinicDetails
                        setUpDataWithView()
                    }
                } else if (getClinicListResList.code() == 401) {
                    // A 401 goes to handleAuthorizationFailed, with no error dialog and without
                    // marking the list stale.
                    handleAuthorizationFailed()
                } else { //API failed
                    clinicListStale = true
                    // The error body is parsed into an APIError, and its message is shown.
                    val error: APIError = ErrorUtils.parseError(getClinicListResList)
                    showAPIErrorDialog(error.message)
                }
                // Reached for every response except the early return above. A thrown error instead
                // goes to the second lambda, which marks the list stale, dismisses the loader and
                // shows a generic error dialog.
                dismissLoader()
            }
            ) { clinicListStale = true; dismissLoader(); showErrorDialog() }
    }

    /**
     * item is a position in the active-only list the adapter was built from. The doctor's id,
     * specialization and qualifications come from its resource, and a null resource leaves the id
     * empty. Any exception, such as a position outside the filtered list, is printed and ignored.
     */
    override fun onListItemClick(item: Int) {
        try {
            val doctor = ChildDoctor()
            clinic.other_doctors?.filter { it.is_active == true }?.let {
                doctor.doctor_id = it[item]?.resource?.id ?: ""
                doctor.doctor_name = it[item]?.name
                doctor.doctor_gender = it[item]?.gender
                doctor.doctor_profile_img = it[item]?.profile_image
                doctor.specialization = it[item]?.resource?.specialization
                doctor.education_ary = it[item]?.resource?.qualifications
                // listener is this activity, so this call lands in setData.
                listener?.setData(doctor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The tapped doctor takes the card, and this clinic's times are fetched for them on the date in
     * the header. Until a date is picked here, selectedDate holds the header's text, so it is first
     * put in the API's form.
     */
    override fun setData(data: ChildDoctor) {
        doctor = data
        setDoctorCardData(doctor)
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(textViewDate.text.toString())
        callGetClinicList(doctor.doctor_id.orEmpty(), selectedDate)
    }

    override fun onStop() {
        super.onStop()
        // This cancels a pending clinic-list call so its result cannot touch the views after the
        // activity stops. Coming back starts the call again.
        if (disposableGetClinicList?.isDisposed == false) isClinicListInterrupted = true
        disposableGetClinicList?.dispose()
        // The cancelled request can no longer dismiss the loader, so it is dismissed here.
        dismissLoader()
    }

    override fun onRestart() {
        super.onRestart()
        // Only a request that onStop cancelled is repeated, using the current doctor and
        // selectedDate.
        if (isClinicListInterrupted) {
            isClinicListInterrupted = false
            callGetClinicList(doctor.doctor_id.orEmpty(), selectedDate)
        }
    }

    companion object {
        /**
         * Extra keys written by getIntent and read back in getBundleData.
         */
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILD = "ARG_CHILD"
        const val ARG_CLINIC = "ARG_CLINIC"
        const val ARG_SELECTED_DATE = "ARG_SELECTED_DATE"

        /**
         * Builds the intent carrying the doctor, child, clinic and date that getBundleData reads.
         * selectedDate is shown in the header exactly as given.
         */
        fun getIntent(
            activity: Activity?,
            doctor: ChildDoctor,
            children: Children,
            clinic: GetClinicListResponse,
            selectedDate: String,
        ) = Intent(activity, BookAnAppointmentActivity::class.java).apply {
            putExtra(ARG_DOCTOR, doctor)
            putExtra(ARG_CHILD, children)
            putExtra(ARG_CLINIC, clinic)
            putExtra(ARG_SELECTED_DATE, selectedDate)
            // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the
            // activities above it are cleared when it is started.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }
}
