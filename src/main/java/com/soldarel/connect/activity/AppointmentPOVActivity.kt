/*
 * Collects the purpose of visit for an appointment whose doctor, child, clinic, date and slot were
 * chosen on earlier screens, then forwards everything to AppointmentPreviewActivity. Callers build
 * the launch Intent with the companion getIntent, and onCreate reads its extras back through
 * setUpDataWithView, using empty values for any that are absent. That method fills the header
 * views, builds the purpose list from six built-in entries plus any custom ones, trims it by
 * HOSPITAL_FOLDER_NAME and hands it to PurposeOfVisitAdapter. The Next button reads the adapter's
 * selection and passes it on with the stored fields.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.adapters.appointment.PurposeOfVisitAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.PurposeOfVisit
import com.soldarel.connect.model.appointment.Slot
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import kotlinx.android.synthetic.main.activity_appointment_pov.*

class AppointmentPOVActivity : BaseActivity() {

    // Created at the end of setUpDataWithView and read by openAppointmentPreviewActivity. While it
    // is null, the selection is null and Next only shows the error dialog.
    private var povAdapter: PurposeOfVisitAdapter? = null
    // Replaced by the ARG_SLOT extra. Its start_time is formatted into the date line, so the slot
    // must carry a non-null start_time.
    private var selectedTimeSlot = Slot()
    private var doctor = ChildDoctor()
    private var childId = ""
    private var childName = ""
    private var selectedClinicId = ""
    private var selectedClinicName = ""
    private var headerDate = ""
    // Derived from headerDate by AppAndroidUtils.getDateWithDashSeparator and used only to format
    // the date shown in textViewDate.
    private var selectedDate = ""
    private var isEdit = false
    // Filled only when ARG_IS_EDIT is true. Otherwise it stays empty and is forwarded empty.
    private var selectedAppointmentId = ""
    private var typeOfClinic = ""
    private var videoFee = ""
    private var clinicServiceId = 0
    private var userData = Data()
    private var bookingType = ""
    private var clinicLogoUrl = ""
    // Custom purposes passed under "MODEL_LIST". They are appended after the built-in entries.
    private var povList = ArrayList<PurposeOfVisit>()
    private var clinicResponse = GetClinicListResponse()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_pov)

        setUpDataWithView()
    }

    // Must run after setContentView, because every synthetic view reference below resolves against
    // activity_appointment_pov. Each extra falls back to an empty string, 0, false or a default
    // model object, so a missing extra never leaves a field null.
    private fun setUpDataWithView() {
        startFwdAnimation(this)
        userData = SharedPreferenceManager.getUserInfo(this)

        isEdit = intent?.getBooleanExtra(ARG_IS_EDIT, false) ?: false
        if (isEdit) {
            selectedAppointmentId = intent?.getStringExtra(ARG_APPOINTMENT_ID) ?: ""
        }
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        childId = intent?.getStringExtra(ARG_CHILD) ?: ""
        childName = intent?.getStringExtra(ARG_CHILD_NAME) ?: ""
        headerDate = intent?.getStringExtra(ARG_HEADER_DATE) ?: ""
        selectedTimeSlot = intent?.getParcelableExtra(ARG_SLOT) ?: Slot()
        selectedClinicId = intent?.getStringExtra(ARG_CLINIC) ?: ""
        selectedClinicName = intent?.getStringExtra(ARG_CLINIC_NAME) ?: ""
        typeOfClinic = intent?.getStringExtra(ARG_TYPE_CLINIC) ?: ""
        videoFee = intent?.getStringExtra(ARG_VIDEO_FEE) ?: ""
        // Read with the same literal key that getIntent writes. An absent key gives 0.
        clinicServiceId = intent?.extras?.getInt("clinic_service_id") ?: 0
        bookingType = intent?.extras?.getString("booking_type") ?: ""
        // Unlike the other reads, intent is not null-checked here. An absent list becomes an empty
        // one.
        povList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: arrayListOf()
        clinicResponse = intent?.getParcelableExtra(ARG_CLINIC_RESPONSE) ?: GetClinicListResponse()

        // Kept as a local as well as in clinicLogoUrl. The local decides below whether Glide loads
        // a remote logo or the app icon.
        val clinicLogo = intent?.getStringExtra(ARG_CLINIC_LOGO) ?: ""
        clinicLogoUrl = clinicLogo

        textViewClinicTitle?.text = selectedClinicName
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(headerDate)
        textViewDate?.text = headerDate
        // Combines the formatted date with the slot's start time converted by getTimeFromUTC. The
        // !! throws a NullPointerException if the slot has no start_time. This text is the exact
        // string forwarded to the preview screen.
        textViewDate?.text = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate) + " " + AppAndroidUtils.getTimeFromUTC(selectedTimeSlot.start_time!!)
        textViewDoctorsName?.text = AppAndroidUtils.getDoctorNameWithDr(
            doctor.doctor_name,
            doctor.specialization
        )
        // Some doctors show a custom specialization line instead of the one from the server
        when (doctor.doctor_name) {
            "at Sample Clinic" -> {
                textViewDoctorSpecialist?.text = "Dermatologist | Cosmetologist | Sexologist"
            }

            "Demo Doctor A" -> {
                textViewDoctorSpecialist?.text = "Diabetes, Obesity and Sports Medicine"
            }

            "Demo Doctor B" -> {
                textViewDoctorSpecialist?.text = "Wellness & Lifestyle Consultant"
            }

            "Demo Doctor C" -> {
                textViewDoctorSpecialist?.text = "Orthopaedic Surgeon | Knee Specialist"
            }

            "Demo Doctor D" -> {
                textViewDoctorSpecialist?.text = "OBG Physiotherapist"
            }

            "Demo Doctor E" -> {
                textViewDoctorSpecialist?.text = "Functional Medicine"
            }

            "Pathology" -> {
                textViewDoctorSpecialist?.text = "Pathologist"
            }

            "Demo Doctor F" -> {
                textViewDoctorSpecialist?.text = "Infertility Specialist"
            }

            else -> {
                // Any doctor_name not matched above shows the server-provided specialization.
                textViewDoctorSpecialist?.text = doctor.specialization
            }
        }
        val doctorProfileImg = doctor.doctor_profile_img
        // The last argument is true only for a gender of "male" in any letter case. Every other
        // value, including an empty one, passes false.
        loadDoctorImageGenderWise(
            doctorProfileImg,
            imageViewDocPic,
            doctor.doctor_gender.equals("male", ignoreCase = true)
        )
        buttonBack?.setOnClickListener {
            onBackPressed()
        }
        // A non-empty logo URL is loaded as given. With an empty one, the app icon is used, except
        // when HOSPITAL_FOLDER_NAME is sampleHospitalB, where the view keeps whatever the layout
        // gives it.
        if (clinicLogo.isNotEmpty()) {
            Glide.with(this)
                .load(clinicLogo)
                .into(imageViewClinicPic)

        } else {
            if (HOSPITAL_FOLDER_NAME != "sampleHospitalB") {
                Glide.with(this)
                    .load(R.drawable.app_icon)
                    .into(imageViewClinicPic)
            }
        }
        buttonNext?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            openAppointmentPreviewActivity()
        }

        // The list starts in a fixed order of six built-in purposes. The per-hospital blocks below
        // can only remove entries from it, never reorder them.
        val list = arrayListOf<PurposeOfVisit>()
        // The consultation entry alone is built with a third argument of true. Every lookup for it
        // below must pass the same value, or contains and remove may not match it.
        list.add(PurposeOfVisit(0, getString(R.string.hint_consultation), true))
        list.add(PurposeOfVisit(0, getString(R.string.hint_vaccination)))
        list.add(PurposeOfVisit(0, getString(R.string.hint_follow_up)))
        list.add(PurposeOfVisit(0, getString(R.string.hint_show_reports)))
        list.add(PurposeOfVisit(0, getString(R.string.hint_certificate)))
        list.add(PurposeOfVisit(0, getString(R.string.hint_counselling)))
        // Custom purposes are never removed by the hospital blocks below, because those blocks
        // look up only the six built-in strings.
        list.addAll(povList)

        // The vaccination availability note is shown only for sampleHospitalC and hidden for every
        // other value.
        if (HOSPITAL_FOLDER_NAME == "sampleHospitalC") {
            textViewVaccinationAvalability.visibility = View.VISIBLE
        } else {
            textViewVaccinationAvalability.visibility = View.GONE
        }

        // Each removal builds a fresh PurposeOfVisit and relies on its equality to find the list
        // entry. Removing the object removes only its first match.
        if (HOSPITAL_FOLDER_NAME == "sampleHospitalD") {
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_vaccination)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_vaccination)
                    )
                )
            }
        }

        if (HOSPITAL_FOLDER_NAME == "sampleHospitalE") {
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_vaccination)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_vaccination)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_show_reports)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_show_reports)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_counselling)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_counselling)
                    )
                )
            }
        }
        if (HOSPITAL_FOLDER_NAME == "sampleHospitalF") {
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_vaccination)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_vaccination)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_show_reports)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_show_reports)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_certificate)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_certificate)
                    )
                )
            }
        }
        // sampleHospitalG removes all six built-in entries, so only the custom purposes remain. If
        // none were passed in, the list ends up empty.
        if (HOSPITAL_FOLDER_NAME == "sampleHospitalG") {
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_consultation), true))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_consultation),
                        true
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_vaccination)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_vaccination)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_follow_up)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_follow_up)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_show_reports)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_show_reports)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_certificate)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_certificate)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_counselling)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_counselling)
                    )
                )
            }
        }
        if (HOSPITAL_FOLDER_NAME == "sampleHospitalH") {
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_vaccination)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_vaccination)
                    )
                )
            }
            if (list.contains(PurposeOfVisit(0, getString(R.string.hint_counselling)))) {
                list.remove(
                    PurposeOfVisit(
                        0,
                        getString(R.string.hint_counselling)
                    )
                )
            }
        }
        // A single remaining purpose is preselected, so the user can press Next straight away. For
        // example, with sampleHospitalG and one custom purpose, that purpose gets is_selected =
        // true. Writing it back through set is not a structural change, so forEach does not fail.
        if (list.size == 1) {
            list.forEach {
                it.is_selected = true
                list[list.indexOf(it)] = it
            }
        }
        // The adapter receives the final trimmed list. Its selection is read later by
        // openAppointmentPreviewActivity.
        povAdapter = PurposeOfVisitAdapter(list)
        recyclerViewPOV?.adapter = povAdapter
        recyclerViewPOV?.isNestedScrollingEnabled = false
    }

    // Stops with an error dialog when the adapter has no selection, which includes the case where
    // the adapter is still null. Otherwise it forwards the fields read in setUpDataWithView
    // together with the selection.
    private fun openAppointmentPreviewActivity() {
        val selected = povAdapter?.getSelectedItem()
        if (selected.isNullOrEmpty()) {
            showAPIErrorDialog("Select purpose of visit for booking an appointment")
            return
        }

        // Passes the displayed text of textViewDate, which is the formatted date plus slot time,
        // rather than the raw headerDate this screen received.
        startActivity(
            AppointmentPreviewActivity.getIntent(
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
                selected,clinicResponse
            )
        )
    }

    // The default back handling runs first, and startBackAnimation is applied after it. The header
    // back button goes through this same path.
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        /**
         * Each key is written by getIntent and read back in setUpDataWithView. Renaming one side
         * alone makes that value fall back to its empty default.
         */
        private const val ARG_DOCTOR = "ARG_DOCTOR"
        private const val ARG_CHILD = "ARG_CHILD"
        private const val ARG_CHILD_NAME = "ARG_CHILD_NAME"
        private const val ARG_HEADER_DATE = "ARG_HEADER_DATE"
        private const val ARG_SLOT = "ARG_SLOT"
        private const val ARG_CLINIC = "ARG_CLINIC"
        private const val ARG_CLINIC_NAME = "ARG_CLINIC_NAME"
        private const val ARG_IS_EDIT = "ARG_IS_EDIT"
        private const val ARG_APPOINTMENT_ID = "ARG_APPOINTMENT_ID"
        private const val ARG_CLINIC_LOGO = "ARG_CLINIC_LOGO"
        private const val ARG_TYPE_CLINIC = "ARG_TYPE_CLINIC"
        private const val ARG_VIDEO_FEE = "ARG_VIDEO_FEE"
        private const val ARG_CLINIC_RESPONSE = "ARG_CLINIC_RESPONSE"

        // Build flavor identifier that the clinic-specific options are keyed on
        private const val HOSPITAL_FOLDER_NAME = "sampleHospitalA"

        /**
         * Builds the only launch Intent this screen reads from. The parameters with defaults sit
         * between required ones, so callers that skip them must use named arguments for the later
         * ones. A null clinicResponse arrives as an absent value and is read back as a default
         * GetClinicListResponse.
         */
        fun getIntent(
            activity: Activity,
            doctor: ChildDoctor,
            childrenId: String,
            childName: String,
            headerDate: String,
            slot: Slot,
            selectedClinicId: String,
            selectedClinicName: String,
            isEdit: Boolean,
            appointmentId: String,
            clinicLogoUrl: String = "",
            typeOfClinic: String,
            videoFee: String = "",
            clinicServiceId: Int = 0,
            bookingType: String = "",
            customPOV: ArrayList<PurposeOfVisit>,
            clinicResponse: GetClinicListResponse?
        ): Intent {
            val intent = Intent(activity, AppointmentPOVActivity::class.java)
            intent.putExtra(ARG_DOCTOR, doctor)
            intent.putExtra(ARG_CHILD, childrenId)
            intent.putExtra(ARG_CHILD_NAME, childName)
            intent.putExtra(ARG_HEADER_DATE, headerDate)
            intent.putExtra(ARG_SLOT, slot)
            intent.putExtra(ARG_CLINIC, selectedClinicId)
            intent.putExtra(ARG_CLINIC_NAME, selectedClinicName)
            intent.putExtra(ARG_IS_EDIT, isEdit)
            intent.putExtra(ARG_APPOINTMENT_ID, appointmentId)
            intent.putExtra(ARG_CLINIC_LOGO, clinicLogoUrl)
            intent.putExtra(ARG_TYPE_CLINIC, typeOfClinic)
            intent.putExtra(ARG_VIDEO_FEE, videoFee)
            // These three extras use literal keys instead of companion constants. They must stay
            // identical to the literals read in setUpDataWithView.
            intent.putExtra("clinic_service_id", clinicServiceId)
            intent.putExtra("booking_type", bookingType)
            intent.putExtra("MODEL_LIST", customPOV)
            intent.putExtra(ARG_CLINIC_RESPONSE, clinicResponse)
            return intent
        }
    }
}
