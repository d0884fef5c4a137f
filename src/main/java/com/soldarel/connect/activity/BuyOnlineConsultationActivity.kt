/*
 * onCreate reads the clinic, doctor, child, purpose and date from the intent, and
 * setUpDataWithView picks the fee and wires the buy button. buyConsultation then chains three
 * steps through disposableAPI: the availability check, the appointment creation that stores
 * appointmentId and orderId, and startPayment, which opens the checkout. The checkout reports back
 * through onPaymentSuccess or onPaymentError. On success the payment id is recorded against
 * appointmentId, and its confirmation leads to the dashboard. Every server error goes through
 * handleErrorResponse, and a 401 is passed to handleAuthorizationFailed.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.ConsentFragment
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.Payment
import com.soldarel.connect.model.appointment.PaymentRequest
import com.soldarel.connect.model.appointment.TeleVideoAppointment
import com.soldarel.connect.model.appointment.TeleVideoAppointmentRequest
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppAndroidUtils.OnAlertDialogSelectListener
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Buys a tele (phone) consultation with a doctor at a clinic for a child, on the date chosen on the
 * doctor's page. The fee is the clinic's current tele-consultation fee, else the doctor's. Buying
 * checks that the doctor takes one (POST /appointments/buy_consultation_available), creates the
 * appointment with its payment order (POST /appointments/parent_buy_consultation), opens the
 * checkout, and records the payment (POST /appointments/{id}/appointment_paid).
 */
class BuyOnlineConsultationActivity : BaseActivity(), PaymentResultWithDataListener {

    /**
     * Clinic, doctor and child fall back to empty objects when their extras are missing, so later
     * reads never meet a null holder.
     */
    private var clinic: GetClinicListResponse = GetClinicListResponse()
    private var doctor: ChildDoctor = ChildDoctor()
    private var children: Children = Children()
    private var purposeOfVisit: String = ""
    private var headerDate: String = ""
    /**
     * Empty means no positive fee was found, which blocks buying.
     */
    private var fee: String = ""
    /**
     * 0 and an empty orderId mean no appointment exists yet; both are set only from the creation
     * response.
     */
    private var appointmentId: Int = 0
    private var orderId: String = ""
    private var userData: Data = Data()
    /**
     * Holds only the latest request of the chain, since each step overwrites it.
     */
    private var disposableAPI: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_online_consultation)
        userData = SharedPreferenceManager.getUserInfo(this)
        clinic = intent.getParcelableExtra(ARG_CLINIC) ?: GetClinicListResponse()
        doctor = intent.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent.getParcelableExtra(ARG_CHILD) ?: Children()
        purposeOfVisit = intent.getStringExtra(ARG_PURPOSE) ?: ""
        headerDate = intent.getStringExtra(ARG_HEADER_DATE) ?: ""
        // The toolbar is titled with the purpose of visit, which also serves as the checkout
        // description and the success dialog title.
        setUpActivityToolBar(purposeOfVisit)
        setUpDataWithView()
        // A tele-consultation needs the parent's consent first; declining closes this screen.
        if (userData.consent_form_agree != true) {
            // `!= true` treats a missing consent flag the same as a refused one.
            ConsentFragment.display(supportFragmentManager, doctor.doctor_id)
        }
    }

    private fun setUpDataWithView() {
        val currentFee = clinic.current_status?.tele_consultation_fee
        val doctorFee = clinic.doctor_info?.tele_consultation_fee
        // Example: a clinic current fee of 0.0 and a doctor fee of 500.0 skip the first branch and
        // give "500.0"; both null or 0.0 give "".
        fee = when {
            currentFee != null && currentFee > 0.0 -> currentFee.toString()
            doctorFee != null && doctorFee > 0.0 -> doctorFee.toString()
            else -> ""
        }
        findViewById<TextView>(R.id.textViewDoctorName)?.text =
            AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
        findViewById<TextView>(R.id.textViewDocType)?.text = doctor.specialization
        findViewById<TextView>(R.id.textViewClinicName)?.text = clinic.name
        findViewById<TextView>(R.id.textViewPatientName)?.text = children.name
        findViewById<TextView>(R.id.textViewDate)?.text = headerDate
        // With no fee the label shows the rupee hint followed by nothing.
        findViewById<TextView>(R.id.textViewFee)?.text = "${getString(R.string.hint_rupee)} $fee"
        findViewById<TextView>(R.id.buttonBuyConsultation)?.setOnClickListener { buyConsultation() }
    }

    /**
     * Built again for each call, so it carries the orderId held at that moment; on a first
     * purchase both the check and the creation send a Payment with an empty order id.
     */
    private fun buildRequest(): TeleVideoAppointmentRequest {
        val appointment = TeleVideoAppointment(
            AppAndroidUtils.getUTCDateFromyyyyMMdd(AppAndroidUtils.getDateWithDashSeparator(headerDate)),
            children.id,
            clinic.id,
            doctor.doctor_id,
            "",
            "",
            "",
            purposeOfVisit,
            SharedPreferenceManager.getPersonalClinicId(this),
            false,
            null
        )
        // The fee goes both as the request amount and as the payment amount.
        return TeleVideoAppointmentRequest(fee, appointment, Payment(fee, orderId))
    }

    private fun buyConsultation() {
        // The checks run in order (fee, connection, existing order), so an unavailable doctor is
        // reported even when offline.
        if (fee.isEmpty()) {
            showToast(getString(R.string.hint_we_are_sorry_doctor_is_currently_unavailable))
            return
        }
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
            return
        }
        // A retry after a failed or cancelled checkout reuses the order already created.
        if (appointmentId > 0 && orderId.isNotEmpty()) {
            startPayment()
            return
        }
        // The loader stays up through the check and the creation; createAppointmentBeforePayment's
        // callbacks take it down.
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableAPI = apiInterface.buyConsultationAvailable(buildRequest())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Creation is requested only after the check succeeds; the loader remains on
                    // screen between them.
                    createAppointmentBeforePayment()
                } else {
                    dismissLoader()
                    handleErrorResponse(response)
                }
            }, {
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
            })
    }

    private fun createAppointmentBeforePayment() {
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableAPI = apiInterface.createAppointmentBeforePayment(buildRequest())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    // A missing appointment or order id becomes 0 or "", which the check below
                    // treats as failure.
                    appointmentId = response.body()?.appointment?.id ?: 0
                    orderId = response.body()?.order?.id?.toString() ?: ""
                    // Checkout opens only when both ids are present; otherwise the payment-failed
                    // dialog appears and no payment is taken.
                    if (appointmentId > 0 && orderId.isNotEmpty()) {
                        startPayment()
                    } else {
                        showPaymentFailed(getString(R.string.hint_for_this_clinic_doctor_not_available))
                    }
                } else {
                    handleErrorResponse(response)
                }
            }, {
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
            })
    }

    /**
     * Shared by all three requests: a 401 goes to handleAuthorizationFailed, and any other error's
     * parsed message appears in the payment-failed dialog.
     */
    private fun handleErrorResponse(response: retrofit2.Response<*>) {
        if (response.code() == 401) {
            handleAuthorizationFailed()
        } else {
            val error = ErrorUtils.parseError(response)
            showPaymentFailed(error.message)
        }
    }

    private fun startPayment() {
        try {
            val options = JSONObject()
            options.put("name", getString(R.string.app_name))
            options.put("description", purposeOfVisit)
            options.put("currency", "INR")
            // The checkout takes the amount in paise.
            options.put("amount", Math.round(fee.toDouble() * 100))
            options.put("order_id", orderId)
            val preFill = JSONObject()
            preFill.put("email", userData.email)
            preFill.put("contact", userData.mobile)
            options.put("prefill", preFill)
            // The checkout reports its outcome through this activity's onPaymentSuccess or
            // onPaymentError.
            Checkout().open(this, options)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(getString(R.string.error_server_error_message))
        }
    }

    override fun onPaymentSuccess(paymentId: String?, paymentData: PaymentData?) {
        // A success without a payment id is shown as failed and nothing is recorded on the server.
        if (TextUtils.isEmpty(paymentId)) {
            showPaymentFailed(getString(R.string.dont_worry_your_money_is_safe))
            return
        }
        showLoader()
        // The payment record joins the fee, the order id from creation and the id the checkout
        // returned, and is posted for appointmentId.
        val paymentRequest = PaymentRequest(Payment(fee, orderId, paymentId))
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableAPI = apiInterface.updateAppointmentPaymentStatus(appointmentId, paymentRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    AppAndroidUtils.showNegativeAlertDialog(
                        this,
                        purposeOfVisit,
                        response.body()?.message ?: getString(R.string.hint_consultation),
                        object : OnAlertDialogSelectListener {
                            override fun onPositiveButtonClick() {
                                // Only confirming the success dialog leaves for the dashboard.
                                openDashboardActivity()
                            }
                        })
                } else {
                    handleErrorResponse(response)
                }
            }, {
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
            })
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        // The error code and text are ignored; appointmentId and orderId are kept, so the next tap
        // on buy goes straight back to checkout.
        dismissLoader()
        showPaymentFailed(getString(R.string.dont_worry_your_money_is_safe))
    }

    private fun showPaymentFailed(message: String?) {
        AppAndroidUtils.showNegativeAlertDialog(
            this,
            getString(R.string.payment_failed),
            message,
            object : OnAlertDialogSelectListener {
                // An empty handler, so the dialog only closes and the user stays on this screen to
                // retry.
                override fun onPositiveButtonClick() {
                }
            })
    }

    private fun openDashboardActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so back cannot
        // return to this purchase.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Only the loader is removed; the running request is not cancelled until onDestroy, so a
        // late response still shows its dialogs.
        dismissLoader()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes whichever step of the chain is current.
        disposableAPI?.dispose()
    }

    companion object {
        private const val ARG_CLINIC = "clinic"
        private const val ARG_DOCTOR = "doctor"
        private const val ARG_CHILD = "child"
        private const val ARG_PURPOSE = "purpose_of_visit"
        private const val ARG_HEADER_DATE = "header_date"

        fun getIntent(
            activity: Activity?, clinic: GetClinicListResponse, doctor: ChildDoctor,
            children: Children, purposeOfVisit: String, headerDate: String
        ): Intent {
            // Clinic, doctor and child travel as Parcelable extras; onCreate reads them back under
            // the same keys.
            return Intent(activity, BuyOnlineConsultationActivity::class.java).apply {
                putExtra(ARG_CLINIC, clinic)
                putExtra(ARG_DOCTOR, doctor)
                putExtra(ARG_CHILD, children)
                putExtra(ARG_PURPOSE, purposeOfVisit)
                putExtra(ARG_HEADER_DATE, headerDate)
            }
        }
    }
}
