/*
 * Shows a doctor's clinics for a chosen appointment date as swipeable pages, loaded from the
 * clinic-list API. setUpDataWithView reads the doctor, child, booking type, fee and clinic service
 * id from the launch intent, then loads today's date. Each date picked in the picker reloads the
 * list. A successful non-empty response becomes one fragment per clinic, each given the same
 * doctor, child, date and booking fields. clinicListStale lets a failed or offline date be
 * retried, and isClinicListInterrupted carries a request cancelled in onStop over to onRestart.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.DoctorClinicDetailsFragment
import com.soldarel.connect.interfaces.SimpleCallbackListener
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
import kotlinx.android.synthetic.main.activity_doctor_clinic_details.*
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.util.ArrayList
import java.util.Calendar

class DoctorClinicDetailsActivity : BaseActivity(), SimpleCallbackListener<ChildDoctor> {
    private var doctor = ChildDoctor()
    private var children = Children()
    /**
     * Holds the running clinic-list request so onStop can cancel it.
     */
    private var disposableGetClinicList: Disposable? = null
    /**
     * Set in onStop only when a request was still pending; onRestart clears it and repeats the
     * request for selectedDate.
     */
    private var isClinicListInterrupted = false
    /**
     * True after a non-successful response, a request error or no network; false after any
     * successful response, even an empty one.
     */
    private var clinicListStale = false
    /**
     * Dash-separated date built in setHeaderDateAndCallApi; it is the date sent on the first
     * request and on the retry in onRestart.
     */
    private var selectedDate = ""
    private var clinicServiceId = 0
    private var bookingType = ""
    private var serviceFee = ""

    companion object {
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILD = "ARG_CHILD"

        /**
         * Puts the extras under the keys that setUpDataWithView reads back.
         * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of this screen
         * in the task.
         */
        fun getIntent(
            activity: Activity?,
            doctor: ChildDoctor,
            children: Children,
            bookingType: String?,
            serviceFee: String?,
            clinicServiceId: Int?
        ): Intent {
            val intent = Intent(activity, DoctorClinicDetailsActivity::class.java)
            intent.putExtra(ARG_DOCTOR, doctor)
            intent.putExtra(ARG_CHILD, children)
            intent.putExtra("booking_type", bookingType)
            intent.putExtra("service_fee", serviceFee)
            intent.putExtra("clinic_service_id", clinicServiceId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_clinic_details)
        setUpDataWithView()
    }

    fun setUpDataWithView() {
        startFwdAnimation(this)

        // Missing extras fall back to empty objects, "" or 0, so the rest of the class never sees
        // null for these fields.
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent?.getParcelableExtra(ARG_CHILD) ?: Children()
        bookingType = intent?.extras?.getString("booking_type") ?: ""
        serviceFee = intent?.extras?.getString("service_fee") ?: ""
        clinicServiceId = intent?.extras?.getInt("clinic_service_id") ?: 0

        val list = ArrayList<Children>()
        list.add(children)
        if (list.isNotEmpty())
            updateChildOnFirebase(list)
        SharedPreferenceManager.setSelectedChildName(children.name ?: "", children.id ?: "")
        // These keep the last picked date so the picker reopens on it. The month is zero-based, as
        // Calendar and DatePickerDialog both use it.
        var mYear: Int
        var mMonth: Int
        var mDay: Int

        val calendar = Calendar.getInstance()
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The month is shifted to one-based here; for example, March is Calendar.MONTH 2 and is
        // passed as 3.
        setHeaderDateAndCallApi(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)
        )

        textViewDate?.visibility = View.GONE

        textViewAppointmentDate?.setOnClickListener {
            val mDatePicker = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    setHeaderDateAndCallApi(dayOfMonth, monthOfYear + 1, year)
                },
                mYear,
                mMonth,
                mDay
            )
            // Uses the current time as the lower bound, so days before today cannot be chosen.
            mDatePicker.datePicker.minDate = Calendar.getInstance().timeInMillis
            mDatePicker.show()
        }

        buttonBack.setOnClickListener {
            onBackPressed()
        }

        doctorLayout?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            startActivity(
                DoctorProfileActivity.getIntent(
                    this,
                    doctor,
                    children
                )
            )
        }
    }

    /**
     * Builds the dash date from the parts, then formats it for display. The shown text is compared
     * against that formatted value, not against selectedDate.
     */
    private fun setHeaderDateAndCallApi(day: Int, month: Int, year: Int) {
        selectedDate = AppAndroidUtils.getDateWithDashSeparator(day, month, year)
        val text = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate)
        // The request runs only when the formatted date differs from the one already shown or the
        // last load did not succeed, so choosing the same loaded date again makes no request.
        if (textViewAppointmentDate?.text?.trim() != text.trim() || clinicListStale) {
            textViewAppointmentDate?.text = text
            callGetClinicList(doctor.doctor_id ?: "", selectedDate)
        }
    }

    /**
     * With no network, no request is made and the no-internet message replaces the pager. The
     * request runs on the io scheduler, and its result is handled on the main thread so views can
     * be updated.
     */
    private fun callGetClinicList(doctorId: String, date: String) {
        if (NetworkUtilities.isInternet(this)) {
            showLoader()
            disposableGetClinicList =
                RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGetClinicList(
                        doctorId,
                        AppAndroidUtils.getUTCDateFromyyyyMMdd(date)
                    )
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            clinicListStale = false
                            // A null or empty list swaps the pager for the no-data message.
                            if (response.body().isNullOrEmpty()) {
                                textViewNoData?.text = getString(R.string.no_data_available)
                                layoutNoInternet?.visibility = View.VISIBLE
                                viewPager?.visibility = View.GONE
                            } else {
                                layoutNoInternet.visibility = View.GONE
                                viewPager?.visibility = View.VISIBLE
                                updateClinicList(response.body())
                            }
                        } else {
                            clinicListStale = true
                            // A 401 response goes to handleAuthorizationFailed. Every other error
                            // status shows the message parsed from the error body.
                            if (response.code() == 401)
                                handleAuthorizationFailed()
                            else {
                                val error: APIError = ErrorUtils.parseError(response)
                                showAPIErrorDialog(error.message)
                            }
                        }
                        // Reached for both successful and failed responses. The error lambda below
                        // dismisses the loader itself.
                        dismissLoader()
                    }, {
                        clinicListStale = true
                        dismissLoader()
                        showErrorDialog()
                    })
        } else {
            clinicListStale = true
            textViewNoData.text = getString(R.string.no_internet_connection)
            layoutNoInternet.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
        }
    }

    /**
     * Builds one page per clinic, in the order the response lists them. A null or empty body
     * changes nothing.
     */
    private fun updateClinicList(body: List<GetClinicListResponse>?) {
        if (body != null && body.isNotEmpty()) {
            val fragments = ArrayList<Fragment>()
            for (itm in body) {
                val bundle = Bundle()
                val fragment = DoctorClinicDetailsFragment()

                bundle.putParcelable("clinic", itm)
                bundle.putParcelable("child_doctor", doctor)
                bundle.putParcelable("selected_child", children)
                // Passes the displayed, formatted date text rather than selectedDate.
                bundle.putString("selected_date", textViewAppointmentDate.text.toString())
                bundle.putInt("clinic_service_id", clinicServiceId)
                bundle.putString("booking_type", bookingType)
                bundle.putString("service_fee", serviceFee)
                fragment.arguments = bundle

                fragments.add(fragment)
            }
            val adapter = DoctorPagerAdapter(supportFragmentManager, fragments)
            // A new adapter replaces the previous one on every successful load, so old pages do
            // not remain.
            viewPager.adapter = adapter
            viewPager.setPageTransformer(true, ZoomOutPageTransformer())

            tabIndicator.setupWithViewPager(viewPager)
            // The tab dots are hidden when there is only a single clinic page.
            if (fragments.size == 1) {
                tabIndicator.visibility = View.GONE
            } else {
                tabIndicator.visibility = View.VISIBLE
            }
            // This is called after every non-empty load, but the singleUse key limits it to one
            // showing.
            MaterialShowcaseView.Builder(this)
                .setTarget(textViewAppointmentDate)
                .setDismissText("GOT IT")
                .setContentText("Click here to change the appointment booking date")
                .setDelay(500)
                .singleUse("3909") // provide a unique ID used to ensure it is only shown once
                .show()
        }
    }

    override fun onStop() {
        super.onStop()
        // A pending request is dropped when the screen stops, so its callbacks no longer run. It
        // is started again when the screen comes back.
        if (disposableGetClinicList?.isDisposed == false) isClinicListInterrupted = true
        disposableGetClinicList?.dispose()
        dismissLoader()
    }

    /**
     * Runs when the stopped screen returns, after onStop. It resends the cancelled request with
     * the same doctor and date.
     */
    override fun onRestart() {
        super.onRestart()
        if (isClinicListInterrupted) {
            isClinicListInterrupted = false
            callGetClinicList(doctor.doctor_id ?: "", selectedDate)
        }
    }

    /**
     * Entry point for the SimpleCallbackListener; a doctor delivered here replaces the current
     * screen.
     */
    override fun setData(data: ChildDoctor) {
        updateDoctor(data)
    }

    /**
     * Finishes this instance and starts a new one with the new doctor and the same child, booking
     * type, fee and service id. The picked date is not passed along, so the new screen loads
     * today's date.
     */
    private fun updateDoctor(doctorObj: ChildDoctor) {
        doctor = doctorObj
        finish()
        startActivity(
            getIntent(
                this,
                doctor,
                children,
                bookingType,
                serviceFee,
                clinicServiceId
            )
        )
    }

}
