/*
 * Shows the details of one chosen doctor, clinic, child and time slot and books the appointment,
 * taking a Razorpay payment first when the clinic or service asks for one. setUpDataWithView reads
 * every booking value from the launching Intent into fields, fills the views and decides which of
 * the Create, Pay Now and Pay at Clinic buttons to show. The paid path runs in order: an optional
 * slot check, createAppointmentBeforePayment to get an appointment id and order id, startPayment
 * to open checkout, then updatePaymentStatusInAppointment from the payment callback. The unpaid
 * paths call the create or time-slot update endpoint directly. Every request runs on the io
 * scheduler, delivers on the main thread, and is cancelled in onStop.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.appointment.Appointment
import com.soldarel.connect.model.appointment.CreateAppointmentRequest
import com.soldarel.connect.model.appointment.Editappointment
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.Payment
import com.soldarel.connect.model.appointment.PaymentRequest
import com.soldarel.connect.model.appointment.Slot
import com.soldarel.connect.model.appointment.TeleVideoAppointment
import com.soldarel.connect.model.appointment.TeleVideoAppointmentRequest
import com.soldarel.connect.model.appointment.UpdateAppointmentRequest
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils.OnAlertDialogSelectListener
import com.soldarel.connect.util.AppAndroidUtils.getDateMMMddYYYYformat
import com.soldarel.connect.util.AppAndroidUtils.getDateWithDashSeparator
import com.soldarel.connect.util.AppAndroidUtils.getDoctorNameWithDr
import com.soldarel.connect.util.AppAndroidUtils.getTimeFromUTC
import com.soldarel.connect.util.AppAndroidUtils.getUTCDateFromyyyyMMdd
import com.soldarel.connect.util.AppAndroidUtils.hideKeyboard
import com.soldarel.connect.util.AppAndroidUtils.isNetWorkAvailable
import com.soldarel.connect.util.AppAndroidUtils.showNegativeAlertDialog
import com.soldarel.connect.util.AppAndroidUtils.showPositiveAlertDialog
import com.soldarel.connect.util.FirebaseLogEvent
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager.getPersonalClinicId
import com.soldarel.connect.util.SharedPreferenceManager.getUserInfo
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

/**
 * Implements PaymentResultWithDataListener so that the checkout opened in startPayment reports its
 * outcome to onPaymentSuccess or onPaymentError.
 */
class AppointmentPreviewActivity : BaseActivity(), PaymentResultWithDataListener {

    /**
     * Each request keeps its Disposable here so that onStop can cancel it. This one is shared by
     * the create-before-payment, direct create and payment-status calls, and each call overwrites
     * it, so only the latest of those three can be cancelled.
     */
    private var disposableCreateAppointment: Disposable? = null
    private var disposableUpdateAppointmentTimeSlot: Disposable? = null
    private var disposableVerifyBuyConsultationSlot: Disposable? = null
    private var disposableGetRazorPayId: Disposable? = null
    /**
     * True when the screen reschedules an existing appointment rather than booking a new one.
     * onCreateButtonClick only acts on it for OFFLINE clinics.
     */
    private var isEdit = false
    private var isOtherPurposeOfVisit = false
    /**
     * Server id of the appointment created before payment. It stays 0 until
     * createAppointmentBeforePayment succeeds, and a value above 0, together with a non-empty
     * orderId, is the test used to skip straight to checkout.
     */
    private var appointmentId = 0
    private var selectedTimeSlot = Slot()
    private var doctor = ChildDoctor()
    private var childId = ""
    private var childName = ""
    private var selectedClinicId = ""
    private var selectedClinicName = ""
    private var headerDate = ""
    /**
     * Dash-separated date derived from headerDate. It is turned into the UTC date string sent with
     * every create request.
     */
    private var selectedDate = ""
    /**
     * String id of the appointment being edited, read only when isEdit is set. It is separate from
     * the Int appointmentId that the payment flow fills.
     */
    private var selectedAppointmentId = ""
    private var typeOfClinic = ""
    private var videoFee = ""
    private var userData = Data()
    /**
     * Payment order id returned with the pre-payment appointment. While it is empty, Pay Now
     * creates an appointment instead of opening checkout.
     */
    private var orderId = ""
    /**
     * Decides the pay buttons for service bookings. setUpDataWithView handles "pay_now",
     * "pay_later" and "both".
     */
    private var bookingType = ""
    private var clinicServiceId = 0
    private var purposeOfVisit = ""
    /**
     * Holds the free text the user typed when the purpose of visit is not one of the preset
     * choices.
     */
    private var otherPurposeOfVisit = ""
    /**
     * Clinic payment settings passed in by the caller. A positive minimum_amt_to_pay_before_appt
     * switches both the button layout and the amount charged away from videoFee.
     */
    private var clinicResponse = GetClinicListResponse()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_preview)
        setUpDataWithView()
    }

    /**
     * Runs once from onCreate. Every later method depends on the fields set here, so reading the
     * extras must come before any button can be clicked.
     */
    private fun setUpDataWithView() {
        startFwdAnimation(this)
        userData = getUserInfo(this)
        // The Boolean default of false means a launch without this extra is treated as a new
        // booking.
        isEdit =  intent?.getBooleanExtra(ARG_IS_EDIT, false) ?: false
        if(isEdit) {
            selectedAppointmentId = intent?.getStringExtra(
                ARG_APPOINTMENT_ID) ?: ""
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
        // These two extras use literal keys rather than the ARG_ constants, so they must match the
        // literals written in getIntent.
        clinicServiceId = intent?.extras?.getInt("clinic_service_id") ?: 0
        bookingType = intent?.extras?.getString("booking_type") ?: ""
        purposeOfVisit = intent?.extras?.getString(ARG_POV) ?: ""
        clinicResponse = intent?.getParcelableExtra(ARG_CLINIC_RESPONSE) ?: GetClinicListResponse()
        // Any purpose that differs from all six preset hint strings counts as "other", and an
        // empty string counts as well. For example "Skin rash" leaves purposeOfVisit as the others
        // string and otherPurposeOfVisit as "Skin rash".
        isOtherPurposeOfVisit = (!(purposeOfVisit == getString(R.string.hint_consultation)
                || purposeOfVisit == getString(R.string.hint_vaccination)
                || purposeOfVisit == getString(R.string.hint_follow_up)
                || purposeOfVisit == getString(R.string.hint_show_reports)
                || purposeOfVisit == getString(R.string.hint_certificate)
                || purposeOfVisit == getString(R.string.hint_counselling)))
        // The raw text is kept aside before purposeOfVisit is replaced, because
        // callCreateAppointmentApi sends the two values in separate fields.
        if (isOtherPurposeOfVisit) {
            otherPurposeOfVisit = purposeOfVisit
            purposeOfVisit = getString(R.string.others)
        }
        val logoClinic = intent?.getStringExtra(ARG_CLINIC_LOGO)?: ""
        findViewById<TextView>(R.id.textViewClinicTitle)?.text = selectedClinicName
        // Computed before the date label is set, because the label shows this value reformatted
        // rather than headerDate.
        selectedDate = getDateWithDashSeparator(headerDate)
        findViewById<TextView>(R.id.textViewDate)?.text = headerDate
        // This assignment replaces the text set just above, so the screen ends up showing the
        // reformatted date.
        findViewById<TextView>(R.id.textViewDate)?.text = getDateMMMddYYYYformat(selectedDate)
        findViewById<TextView>(R.id.textViewDate).setTextColor(
                ContextCompat.getColor(
                        this,
                        R.color.header_book_appointment_textcolor
                )
        )
        findViewById<TextView>(R.id.textViewDoctorsName)?.text =
                getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
            // A fixed set of doctor names gets a hard-coded specialty line. Every other doctor
            // shows doctor.specialization. The match is an exact, case-sensitive comparison with
            // doctor_name.
            when (doctor.doctor_name) {
            "at Riverside Health Centre" -> {
                findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                    "Dermatologist | Cosmetologist | Sexologist"
            }

            "Ravi Verma"-> {
                findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                    "Diabetes, Obesity and Sports Medicine"
            }
                "Priya Kapoor"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "Wellness & Lifestyle Consultant"
                }
                "Anil Rao"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "Orthopaedic Surgeon | Knee Specialist"
                }
                "Meera Iyer"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "OBG Physiotherapist"
                }
                "Carlos Pereira"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "Functional Medicine"
                }
                "Pathology"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "Pathologist"
                }
                "Sunita Patil"-> {
                    findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                        "Infertility Specialist"
                }
            else -> {
                findViewById<TextView>(R.id.textViewDoctorSpecialist)?.text =
                    doctor.specialization
            }
        }

        val image = doctor.doctor_profile_img
        val docPic = findViewById<CircleImageView>(R.id.imageViewDocPic)
        
        // Load gender-specific doctor images
        loadDoctorImageGenderWise(image, docPic, doctor.doctor_gender.equals("male", ignoreCase = true))
        // The !! operators throw during setup if the slot lacks a start_time or end_time. The
        // label joins the two converted times with a dash.
        var str = getTimeFromUTC(selectedTimeSlot.start_time!!)
        str += "-" + getTimeFromUTC(selectedTimeSlot.end_time!!)
        findViewById<TextView>(R.id.textViewTimeSlot)?.text = str
        findViewById<TextView>(R.id.buttonBack)?.setOnClickListener { onBackPressed() }
        // A non-empty logo URL is loaded with Glide. Otherwise the two literals in the next
        // condition always differ, so the app icon is shown whenever no logo URL was passed.
        if (logoClinic.isNotEmpty()) {
            Glide.with(this).load(logoClinic).into(findViewById<CircleImageView>(R.id.imageViewClinicPic))
        }
        // build flavour check
        else if("sampleclinic" != "mainApp"){
            Glide.with(this).load(R.drawable.app_icon).into(findViewById<CircleImageView>(R.id.imageViewClinicPic))
        }
        // Service bookings never show Create. bookingType alone picks the pay buttons, and any
        // other bookingType value leaves them as the layout declares them.
        if (typeOfClinic == "service") {
            findViewById<Button>(R.id.buttonCreate)?.visibility = View.GONE
            when (bookingType) {
                "pay_now" -> {
                    // An empty fee cannot be charged online, so "pay_now" falls back to Pay at
                    // Clinic.
                    if (videoFee.isNotEmpty()) {
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.GONE
                    } else {
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.VISIBLE
                    }
                }
                "pay_later" -> {
                    findViewById<Button>(R.id.buttonPayNow)?.visibility = View.GONE
                    findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.VISIBLE
                }
                "both" -> {
                    findViewById<Button>(R.id.buttonPayNow)?.visibility = View.VISIBLE
                    findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.VISIBLE
                }
            }
        }
        else {
            // Non-service clinics only offer payment when the minimum is positive. A null minimum
            // counts as 0.0 and shows just Create.
            if ((clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
                when {
                    (clinicResponse.pay_now == true) && (clinicResponse.pay_at_clinic == true) -> {
                        findViewById<Button>(R.id.buttonCreate)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.VISIBLE
                    }
                    (clinicResponse.pay_now == true) && (clinicResponse.pay_at_clinic == false) -> {
                        findViewById<Button>(R.id.buttonCreate)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.GONE
                    }
                    (clinicResponse.pay_now == false) && (clinicResponse.pay_at_clinic == true) -> {
                        findViewById<Button>(R.id.buttonCreate)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<Button>(R.id.buttonCreate)?.visibility = View.VISIBLE
                        findViewById<Button>(R.id.buttonPayNow)?.visibility = View.GONE
                        findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.GONE
                    }
                }
            } else {
                findViewById<Button>(R.id.buttonCreate)?.visibility = View.VISIBLE
                findViewById<Button>(R.id.buttonPayNow)?.visibility = View.GONE
                findViewById<Button>(R.id.buttonPayAtClinic)?.visibility = View.GONE
            }
        }
        // Pay Now does nothing when isNetWorkAvailable returns false.
        findViewById<Button>(R.id.buttonPayNow)?.setOnClickListener {
            hideKeyboard(this)
            if (isNetWorkAvailable()) {
                // A non-empty orderId together with an appointmentId above 0 means an earlier
                // attempt already created the appointment and order, so checkout reopens for that
                // same order instead of booking again.
                if((TextUtils.isEmpty(orderId).not() && appointmentId > 0)) {
                    if (typeOfClinic == "service") {
                        startPayment("Service")
                    } else {
                        if ((clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
                            startPayment(purposeOfVisit)
                        }
                        else {
                            startPayment("Video-consultation")
                        }
                    }
                }
                else {
                    // The first attempt creates the appointment and order.
                    // createAppointmentBeforePayment then opens checkout itself.
                    createAppointmentBeforePayment()
                }
            }
        }
        // Books without any payment. It does not check isEdit, so it always creates a new
        // appointment.
        findViewById<Button>(R.id.buttonPayAtClinic)?.setOnClickListener {
            callCreateAppointmentApi(
                getUTCDateFromyyyyMMdd(selectedDate),
                childId,
                selectedClinicId,
                doctor.doctor_id ?: "",
                selectedTimeSlot.end_time,
                selectedTimeSlot.schedule,
                selectedTimeSlot.start_time
            )
        }

        // The two literals always differ, so the appointment message is always hidden.
        if("sampleclinic" == "riversideCareCentre"){
            findViewById<TextView>(R.id.textViewAppointmentMessage).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.textViewAppointmentMessage).visibility = View.GONE
        }
    }

    /**
     * Handles the Create button. Its View parameter is not read. Any typeOfClinic other than
     * "OFFLINE" or "ONLINE" makes the click do nothing.
     */
    fun onCreateButtonClick(view: View) {
        // OFFLINE bookings skip payment and either move the existing appointment to the new slot
        // or create a new one.
        if (typeOfClinic == "OFFLINE") {
            if (isEdit) {
                callUpdateAppointmentTimeSlotApi(
                    selectedAppointmentId,
                    selectedTimeSlot.start_time,
                    selectedTimeSlot.end_time,
                    selectedTimeSlot.schedule
                )
            } else {
                callCreateAppointmentApi(
                    getUTCDateFromyyyyMMdd(selectedDate),
                    childId,
                    selectedClinicId,
                    doctor.doctor_id ?: "",
                    selectedTimeSlot.end_time,
                    selectedTimeSlot.schedule,
                    selectedTimeSlot.start_time
                )
            }
        } else if (typeOfClinic == "ONLINE") {
            // ONLINE bookings reuse an existing order when one is present. Otherwise they first
            // ask the server to verify the slot.
            if (isNetWorkAvailable()) {
                // Proceed payment
                if((TextUtils.isEmpty(orderId).not() && appointmentId > 0)){
                    // typeOfClinic is "ONLINE" in this branch, so the "service" test is false, and
                    // the choice comes down to the clinic minimum, just as in the Pay Now handler.
                    if (typeOfClinic == "service") startPayment("Service")
                    else {
                        if ((clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
                            startPayment(purposeOfVisit)
                        }
                        else {
                            startPayment("Video-consultation")
                        }
                    }
                }
                else {
                    // When the slot check succeeds, it chains into createAppointmentBeforePayment.
                    callApiVerifyBuyConsultationSlot(
                        getUTCDateFromyyyyMMdd(selectedDate),
                        childId,
                        selectedClinicId,
                        doctor.doctor_id ?: "",
                        selectedTimeSlot.end_time,
                        selectedTimeSlot.schedule,
                        selectedTimeSlot.start_time
                    )
                }
            }
        }
    }

    /**
     * Asks the server whether this consultation slot can be bought before any appointment is
     * created. Only a successful response continues the paid flow.
     */
    private fun callApiVerifyBuyConsultationSlot(
            selectedDate: String, childId: String, clinicId: String,
            doctor_id: String, end_time: String?, schedule: String?, start_time: String?
    ) {
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
        } else {
            showLoader()
            // The trailing arguments are null, null, null and true. The request also carries
            // videoFee.
            val appointment = Appointment(selectedDate, childId, clinicId, doctor_id, end_time, schedule, start_time,
                null, null, null, true)
            val appointmentRequest = CreateAppointmentRequest(appointment, videoFee)
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            disposableVerifyBuyConsultationSlot =
                apiInterface.callVerifyBuyConsultationSlot(appointmentRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            // The loader stays up on success. createAppointmentBeforePayment shows
                            // it again and dismisses it when its own response arrives.
                            createAppointmentBeforePayment()
                        } else if (response.code() == 401) {
                            dismissLoader()
                            handleAuthorizationFailed()
                        } else {
                            dismissLoader()
                            val errorDTO = ErrorUtils.parseError(response)
                            showAPIErrorDialog(errorDTO.message)
                        }
                    }, {
                        dismissLoader()
                        showErrorDialog()
                    })
        }
    }

    /**
     * Creates the appointment on the server before payment and receives the order id that checkout
     * needs. It does not check the network itself; its callers do. finalPurposeOfVisit records
     * which branch built the request, so that the same text becomes the checkout description.
     */
    private fun createAppointmentBeforePayment() {
        showLoader()
        var finalPurposeOfVisit = ""
        // There are three request shapes. Service bookings send "Service", videoFee, the flag true
        // and clinicServiceId. Clinics with a positive minimum send the user's purpose, the
        // minimum and false. All others send "Video-consultation", videoFee and true.
        val appointmentRequest = if (typeOfClinic == "service") {
            finalPurposeOfVisit = "Service"
            val appointment = TeleVideoAppointment(
                getUTCDateFromyyyyMMdd(selectedDate),
                childId,
                selectedClinicId,
                doctor.doctor_id,
                selectedTimeSlot.end_time,
                selectedTimeSlot.start_time,
                selectedTimeSlot.schedule,
                "Service",
                getPersonalClinicId(this),
                true,
                clinicServiceId
            )
            // orderId is still empty on a first attempt. The server supplies the real order id in
            // the response.
            val paymentItem = Payment(
                videoFee,
                orderId
            )
            TeleVideoAppointmentRequest(
                videoFee,
                appointment,
                paymentItem
            )
        } else {
            if ((clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
                finalPurposeOfVisit = purposeOfVisit
                // Float toString keeps the decimal form. For example 200f becomes "200.0" and
                // 150.5f becomes "150.5". The same string is used for the payment item and for the
                // request amount.
                val minimumAmtToPayBeforeAppt = clinicResponse.minimum_amt_to_pay_before_appt.toString()
                val appointment = TeleVideoAppointment(
                    getUTCDateFromyyyyMMdd(selectedDate),
                    childId,
                    selectedClinicId,
                    doctor.doctor_id,
                    selectedTimeSlot.end_time,
                    selectedTimeSlot.start_time,
                    selectedTimeSlot.schedule,
                    purposeOfVisit,
                    getPersonalClinicId(this),
                    false,
                    null
                )
                val paymentItem = Payment(
                    minimumAmtToPayBeforeAppt,
                    orderId
                )
                TeleVideoAppointmentRequest(
                    minimumAmtToPayBeforeAppt,
                    appointment,
                    paymentItem
                )
            } else {
                // This is the fallback when the minimum is zero or null: a video consultation
                // charged at videoFee.
                finalPurposeOfVisit = "Video-consultation"
                val appointment = TeleVideoAppointment(
                    getUTCDateFromyyyyMMdd(selectedDate),
                    childId,
                    selectedClinicId,
                    doctor.doctor_id,
                    selectedTimeSlot.end_time,
                    selectedTimeSlot.start_time,
                    selectedTimeSlot.schedule,
                    "Video-consultation",
                    getPersonalClinicId(this),
                    true,
                    null
                )
                val paymentItem = Payment(
                    videoFee,
                    orderId
                )
                TeleVideoAppointmentRequest(
                    videoFee,
                    appointment,
                    paymentItem
                )
            }
        }
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // The loader is dismissed as soon as any response arrives, so checkout opens with no
        // loader showing.
        disposableCreateAppointment = apiInterface.createAppointmentBeforePayment(appointmentRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    // Both ids are stored in fields, so a later Pay Now tap can reopen checkout
                    // for the same order without creating another appointment.
                    appointmentId = response.body()?.appointment?.id ?: 0
                    orderId = response.body()?.order?.id?.toString() ?: ""
                    // Checkout opens only if the response carried both a positive appointment id
                    // and an order id. Otherwise the user sees the payment failed dialog and goes
                    // on to the dashboard.
                    if ((TextUtils.isEmpty(orderId).not() && appointmentId > 0)) {
                        startPayment(finalPurposeOfVisit)
                    }
                    else {
                        showPaymentFailedDialog()
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    // A server message is shown together with the reassurance text. With no
                    // message, the generic payment failed dialog is used. Both lead to the
                    // dashboard.
                    val errorDTO = ErrorUtils.parseError(response)
                    if (errorDTO.message.isNullOrEmpty()) {
                        showPaymentFailedDialog()
                    } else {
                        showNegativeAlertDialog(
                            this,
                            getString(R.string.appointment_failed),
                            errorDTO.message + " " + getString(R.string.dont_worry_your_money_is_safe),
                            object : OnAlertDialogSelectListener {
                                override fun onPositiveButtonClick() {
                                    openDashboardActivity()
                                }
                            })
                    }
                }
            }, {
                dismissLoader()
                showErrorDialog()
            })
    }

    /**
     * Opens Razorpay checkout for the current order. The result arrives asynchronously in
     * onPaymentSuccess or onPaymentError. It re-checks the order and appointment ids, because
     * callers such as onCreateButtonClick may reach it with either one missing.
     */
    internal fun startPayment(finalPurposeOfVisit: String) {
        if((TextUtils.isEmpty(orderId).not() && appointmentId > 0)) {
            val activity: Activity = this
            val checkout = Checkout()
            try {
                val options = JSONObject()
                options.put("name", getString(R.string.app_name))
                options.put("description", finalPurposeOfVisit)
                options.put("currency", "INR")
                if (typeOfClinic != "service" && (clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
                    // Razorpay takes the amount in the smallest currency unit, paise for INR,
                    // hence the multiply by 100. A minimum of 150.5 gives 15050, and a video fee
                    // of "500" gives 50000. Keep this amount rule in step with the one used when
                    // the order is created and when the payment is recorded.
                    options.put("amount", Math.round((clinicResponse.minimum_amt_to_pay_before_appt?.toString()?.toDouble() ?: 0.0) * 100))
                } else {
                    // An empty or non-numeric videoFee throws NumberFormatException here, and the
                    // catch below turns that into the error dialog.
                    options.put("amount", Math.round(videoFee.toDouble() * 100))
                }
                // The order id ties this checkout to the order the server created, so the payment
                // can be matched later in updatePaymentStatusInAppointment.
                options.put("order_id", orderId)
                val preFill = JSONObject()
                preFill.put("email", userData.email)
                preFill.put("contact", userData.mobile)
                options.put("prefill", preFill)
                // Checkout is shown on top of this activity, and its listener callbacks come back
                // to the same instance.
                checkout.open(activity, options)
            } catch (e: java.lang.Exception) {
                // Any failure while building the options or opening checkout clears the loader and
                // shows the generic error dialog.
                dismissLoader()
                e.printStackTrace()
                showErrorDialog()
            }
        } else {
            // Without both ids no payment can be taken. The dialog sends the user to the
            // dashboard.
            dismissLoader()
            showNegativeAlertDialog(
                this,
                getString(R.string.appointment_failed),
                getString(R.string.hint_for_this_clinic_doctor_not_available),
                object : OnAlertDialogSelectListener {
                    override fun onPositiveButtonClick() {
                        openDashboardActivity()
                    }
                })
        }
    }

    /**
     * A successful checkout alone does not complete the booking. The payment id must still be
     * recorded against the appointment on the server.
     */
    override fun onPaymentSuccess(paymentId: String?, paymentData: PaymentData?) {
        // An empty payment id is treated as a failure, even though checkout reported success.
        if (paymentId.isNullOrEmpty()) {
            dismissLoader()
            showPaymentFailedDialog()
        } else {
            showLoader()
            updatePaymentStatusInAppointment(paymentId)
        }
    }

    /**
     * The code argument is not read. Only the second argument decides which dialog appears.
     */
    override fun onPaymentError(code: Int, razorpayPaymentId: String?, paymentData: PaymentData?) {
        dismissLoader()
        // When that argument equals "Payment Cancelled", the dialog's button does nothing, so the
        // user stays on this screen and can tap Pay Now again, which reuses the stored order.
        if (razorpayPaymentId == "Payment Cancelled") {
            showNegativeAlertDialog(
                this,
                getString(R.string.payment_failed),
                getString(R.string.dont_worry_your_money_is_safe),
                object : OnAlertDialogSelectListener {
                    override fun onPositiveButtonClick() {
                    }
                })
        } else {
            showPaymentFailedDialog()
        }
    }

    /**
     * Books an appointment with no online payment, for Pay at Clinic and OFFLINE creates. Its
     * success dialog leads to the dashboard.
     */
    private fun callCreateAppointmentApi(
        selectedDate: String, childId: String, clinicId: String,
        doctor_id: String, end_time: String?, schedule: String?, start_time: String?
    ) {
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
        } else {
            // Service bookings send "Service", the personal clinic id, false and clinicServiceId.
            // They do not send the purpose fields.
            val appointmentRequest = if (typeOfClinic == "service") {
                val appointment = Appointment(
                    selectedDate,
                    childId,
                    clinicId,
                    doctor_id,
                    end_time,
                    schedule,
                    start_time,
                    "Service",
                    null,
                    getPersonalClinicId(this),
                    false,
                    clinicServiceId
                )
                CreateAppointmentRequest(appointment)
            } else if ("sampleclinic" == "mainApp") {
                // The two literals in this condition always differ, so every non-service booking
                // uses the final branch.
                val appointment = Appointment(
                    selectedDate, childId, clinicId, doctor_id, end_time, schedule, start_time,
                    purposeOfVisit, otherPurposeOfVisit, null, false, null
                )
                CreateAppointmentRequest(appointment)
            } else {
                // Sends both the mapped purpose and the free text from setUpDataWithView, together
                // with the personal clinic id.
                val appointment = Appointment(
                    selectedDate, childId, clinicId, doctor_id, end_time, schedule, start_time,
                    purposeOfVisit, otherPurposeOfVisit, getPersonalClinicId(this), false, null
                )
                CreateAppointmentRequest(appointment)
            }
            // The loader is shown only after the offline check and the request build, so the
            // no-internet path never leaves a loader on screen.
            showLoader()
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            disposableCreateAppointment = apiInterface.callCreateAppointment(appointmentRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // The success text names the doctor through getDoctorNameWithDr and the
                        // child by childName.
                        val message = getString(R.string.appointment_created)
                        val description =
                            "You have successfully booked an appointment with " + getDoctorNameWithDr(
                                doctor.doctor_name,
                                doctor.specialization
                            ) +
                                    " for " + childName
                        showPositiveAlertDialog(
                            this,
                            message,
                            description,
                            object : OnAlertDialogSelectListener {
                                override fun onPositiveButtonClick() {
                                    openDashboardActivity()
                                }
                            })
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        // On failure the server message is shown, and an analytics event is logged
                        // whose bundle carries the user's mobile number under "content".
                        val errorDTO = ErrorUtils.parseError(response)
                        showAPIErrorDialog(errorDTO.message)
                        val bundle = Bundle()
                        bundle.putString("content", userData.mobile)
                        FirebaseLogEvent.saveFirebaseEvent(bundle)
                    }
                    // The success and error branches dismiss the loader only after their dialogs
                    // have been shown.
                    dismissLoader()
                }, {
                    dismissLoader()
                    showErrorDialog()
                })
        }
    }

    /**
     * Records a completed checkout on the appointment created before payment. It must run after
     * createAppointmentBeforePayment has set appointmentId and orderId.
     */
    private fun updatePaymentStatusInAppointment(paymentId: String) {
        val paymentRequest = PaymentRequest()
        val paymentItem = Payment()
        // The recorded amount follows the same rule as startPayment: the clinic minimum when it is
        // positive and the booking is not a service, otherwise videoFee.
        if (typeOfClinic != "service" && (clinicResponse.minimum_amt_to_pay_before_appt ?: 0.0f) > 0) {
            paymentItem.amount = clinicResponse.minimum_amt_to_pay_before_appt.toString()
        } else {
            paymentItem.amount = videoFee
        }
        // The checkout payment id is sent together with the order id, so both are attached to the
        // appointment.
        paymentItem.id = paymentId
        paymentItem.order_id = orderId
        paymentRequest.payment = paymentItem
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // This call is also stored in disposableCreateAppointment, so onStop cancels it in the
        // same way as the create calls.
        disposableCreateAppointment =
            apiInterface.updateAppointmentPaymentStatus(appointmentId, paymentRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    // The success dialog uses the payment-received title rather than the
                    // appointment-created one.
                    if (response.isSuccessful) {
                        showPaymentSuccessDialog()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val errorDTO = ErrorUtils.parseError(response)
                        if (errorDTO.message.isNullOrEmpty()) {
                            showPaymentFailedDialog()
                        } else {
                            showNegativeAlertDialog(
                                this,
                                getString(R.string.appointment_failed),
                                errorDTO.message + " " + getString(R.string.dont_worry_your_money_is_safe),
                                object : OnAlertDialogSelectListener {
                                    override fun onPositiveButtonClick() {
                                        openDashboardActivity()
                                    }
                                })
                        }
                    }
                }, {
                    dismissLoader()
                    showErrorDialog()
                })
    }

    /**
     * Moves an existing appointment to the chosen slot. It is used only for OFFLINE edits, and
     * appointmentId here is the string id from the Intent, not the Int field.
     */
    private fun callUpdateAppointmentTimeSlotApi(
        appointmentId: String, start_time: String?, end_time: String?,
        schedule: String?
    ) {
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
        } else {
            showLoader()
            // Only the start time, end time and schedule are sent. Doctor, clinic and child are
            // not part of the update.
            val appointmentRequest =
                UpdateAppointmentRequest(Editappointment(start_time, end_time, schedule))
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            disposableUpdateAppointmentTimeSlot =
                apiInterface.callUpdateAppointmentTimeslot(appointmentId, appointmentRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            val message = getString(R.string.appointment_updated)
                            val description = "You have successfully updated appointment"
                            showPositiveAlertDialog(
                                this,
                                message,
                                description,
                                object : OnAlertDialogSelectListener {
                                    override fun onPositiveButtonClick() {
                                        openDashboardActivity()
                                    }
                                })
                        } else if (response.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val errorDTO = ErrorUtils.parseError(response)
                            showAPIErrorDialog(errorDTO.message)
                        }
                        dismissLoader()
                    }, {
                        dismissLoader()
                        showErrorDialog()
                    })
        }
    }

    /**
     * All dialogs that end the flow call this.
     */
    internal fun openDashboardActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this screen and every earlier one, so back
        // from MainActivity cannot return to a finished booking.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        startFwdAnimation(this)
    }

    /**
     * Reached only after the payment status has been recorded on the server.
     */
    internal fun showPaymentSuccessDialog() {
        val description =
            "You have successfully booked an appointment with " + getDoctorNameWithDr(
                doctor.doctor_name,
                doctor.specialization
            ) + " for " + childName
        showPositiveAlertDialog(
            this,
            getString(R.string.payment_received),
            description,
            object : OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    openDashboardActivity()
                }
            })
    }

    /**
     * Shown for an empty payment id, a missing order or appointment id, and server errors without
     * a message. Its button always goes to the dashboard.
     */
    internal fun showPaymentFailedDialog() {
        showNegativeAlertDialog(
            this,
            getString(R.string.appointment_failed),
            getString(R.string.dont_worry_your_money_is_safe),
            object : OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    openDashboardActivity()
                }
            })
    }

    /**
     * Cancels every pending request so that no response handler runs once the activity is stopped,
     * and clears any loader left on screen.
     */
    override fun onStop() {
        super.onStop()
        // The != null check runs first, so the !! after the safe call only acts on a non-null
        // Disposable.
        if (disposableCreateAppointment != null && disposableCreateAppointment?.isDisposed!!.not()) {
            disposableCreateAppointment!!.dispose()
        }
        if (disposableUpdateAppointmentTimeSlot != null && disposableUpdateAppointmentTimeSlot?.isDisposed!!.not()) {
            disposableUpdateAppointmentTimeSlot!!.dispose()
        }
        if (disposableVerifyBuyConsultationSlot != null && disposableVerifyBuyConsultationSlot?.isDisposed!!.not()) {
            disposableVerifyBuyConsultationSlot!!.dispose()
        }
        if (disposableGetRazorPayId != null && disposableGetRazorPayId?.isDisposed!!.not()) {
            disposableGetRazorPayId!!.dispose()
        }
        dismissLoader()
    }

    /**
     * The back transition is started after super.onBackPressed has finished the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    /**
     * Keys shared between getIntent and setUpDataWithView. Renaming one on a single side makes
     * that value silently fall back to its default.
     */
    companion object {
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
        private const val ARG_POV = "ARG_POV"
        private const val ARG_CLINIC_RESPONSE = "ARG_CLINIC_RESPONSE"

        /**
         * Builds the launch Intent for this screen. appointmentId is always put, but it is read
         * only when isEdit is true. The defaulted parameters arrive as empty strings or 0.
         */
        fun getIntent(activity: Activity, doctor: ChildDoctor, childrenId: String,
                      childName: String, headerDate: String, slot: Slot, selectedClinicId: String, selectedClinicName: String, isEdit: Boolean,
                      appointmentId: String, clinicLogoUrl : String = "", typeOfClinic: String, videoFee: String = "",
                      clinicServiceId : Int = 0, bookingType : String = "", purposeOfVisit: String = "",
                      clinicResponse: GetClinicListResponse): Intent {
            val intent = Intent(activity, AppointmentPreviewActivity::class.java)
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
            // These two keys are literals rather than constants. setUpDataWithView reads them with
            // the same literals through intent.extras.
            intent.putExtra("clinic_service_id", clinicServiceId)
            intent.putExtra("booking_type", bookingType)
            intent.putExtra(ARG_POV, purposeOfVisit)
            intent.putExtra(ARG_CLINIC_RESPONSE, clinicResponse)
            return intent
        }
    }
}
