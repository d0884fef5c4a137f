/*
 * Shows one doctor's card for a child and pages through that doctor's clinics for a chosen date,
 * with one fragment per clinic. On creation it reads the doctor, child, starting page and an
 * initial clinic list from the intent, and renders them without a network call. Picking a date in
 * the header, or receiving a new doctor through setData, fetches the clinic list on an IO thread
 * and rebuilds the pager on the main thread. selectedDate holds the dash-separated date that every
 * fetch uses, clinicListStale lets a failed load be retried for the same date, and
 * isClinicListInterrupted lets onRestart repeat a request that onStop dropped.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.View
import android.widget.DatePicker
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.DoctorWithClinicsFragment
import com.soldarel.connect.interfaces.SimpleCallbackListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.OtherDoctor
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_doctor_clinic_details.*
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * Implements SimpleCallbackListener so another component can hand this screen a different
 * ChildDoctor to show.
 */
class DoctorWithClinicListActivity : BaseActivity(),
    SimpleCallbackListener<ChildDoctor> {

    /**
     * Handle of the latest clinic request; onStop checks whether it is still live before disposing
     * it.
     */
    private var disposableGetClinicList: Disposable? = null

    private var doctor = ChildDoctor()
    private var children = Children()
    /**
     * Dash-separated date from getDateWithDashSeparator with a 1-based month; fetches convert it
     * to UTC through getUTCDateFromyyyyMMdd.
     */
    private var selectedDate = ""

    /**
     * Starting page from the intent, applied again each time the pager is rebuilt, including after
     * a date or doctor change.
     */
    private var position: Int = 0
    /**
     * Starts as the intent's list and is replaced by each successful response.
     */
    private var clinicList: ArrayList<GetClinicListResponse>? = ArrayList()
    /**
     * Set after a non-success response, a request error or a missing connection, and cleared only
     * on success. While it is set, picking the date already in the header still triggers a reload.
     */
    private var clinicListStale = false
    /**
     * Set by onStop only when a request was still in flight, and consumed by onRestart.
     */
    private var isClinicListInterrupted = false

    /**
     * Requests all five permissions in one dialog with request code 1; it is called only on API 23
     * and above.
     */
    private fun checkUserPermission() {
        try {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                1
            )
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_clinic_details)
        setUpDataWithView()
    }

    fun setUpDataWithView() {
        startFwdAnimation(this)
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent?.getParcelableExtra(ARG_CHILD) ?: Children()
        // Falls back to page 0 when the extra is absent.
        position = intent?.getIntExtra("position", 0) ?: 0
        // No fetch is made on creation, so the clinics shown first come entirely from the caller's
        // extra.
        clinicList =
            intent.getParcelableArrayListExtra("MODEL_LIST")

        // updateChildOnFirebase takes a list, so the single child is wrapped in one.
        val mChildren: ArrayList<Children> = arrayListOf(children)
        if (mChildren.isNotEmpty()) {
            updateChildOnFirebase(mChildren)
        }

        // A null name or id is stored as an empty string.
        SharedPreferenceManager.setSelectedChildName(children.name ?: "", children.id ?: "")

        setDoctorCardData(doctor)

        val calendar = Calendar.getInstance()

        // These seed the picker and are overwritten after each pick, so reopening it shows the
        // last chosen day. mMonth stays 0-based as Calendar and DatePickerDialog expect, while the
        // date string gets month + 1; for example, 5 March gives mMonth 2 and selectedDate built
        // from 5, 3 and the year.
        var mYear = calendar.get(Calendar.YEAR)
        var mMonth = calendar.get(Calendar.MONTH)
        var mDay = calendar.get(Calendar.DAY_OF_MONTH)
        selectedDate =
            AppAndroidUtils.getDateWithDashSeparator(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR))

        textViewDate?.visibility = View.GONE

        // The header starts on today, and setHeaderDateAndCallApi compares a later pick against
        // this exact text.
        val currentDate = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate)
        textViewAppointmentDate?.text = currentDate

        textViewAppointmentDate?.setOnClickListener {

            // The listener converts the picker's 0-based month to 1-based before building the date
            // and calling the API.
            val dpd: DatePickerDialog =
                DatePickerDialog(
                    this,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                        setHeaderDateAndCallApi(dayOfMonth, monthOfYear + 1, year)

                        mYear = year
                        mMonth = monthOfYear
                        mDay = dayOfMonth

                    }, mYear, mMonth, mDay
                )

            val datePicker: DatePicker =
                dpd.getDatePicker()
            var mCalendar = Calendar.getInstance()
            // The minimum date is the current moment, so days before today cannot be picked.
            datePicker.setMinDate(mCalendar.timeInMillis)

            dpd.show()


        }
        buttonBack?.setOnClickListener { this@DoctorWithClinicListActivity.onBackPressed() }
        // Tapping the card opens the profile for the same doctor and child, after hiding the
        // keyboard.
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
        if (Build.VERSION.SDK_INT >= 23) checkUserPermission()
        // A null or empty list from the intent shows the no-data message instead of the pager.
        setClinicResponseToView(clinicList)
    }

    private fun setDoctorCardData(doctor: ChildDoctor) {

        val doctorProfileImg = doctor.doctor_profile_img
        // The gender match ignores case; any other value, including null, is passed as false.
        loadDoctorImageGenderWise(
            doctorProfileImg,
            imageViewDocPic,
            doctor.doctor_gender.equals("male", true)
        )

        textViewDoctorName?.text =
            AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
        if ("samplecustomer" == "sampleTagOne") {
            textViewDoctorName.setTextSize(
                COMPLEX_UNIT_SP,
                17f
            )
        }
        if ("samplecustomer" == "sampleTagTwo") {
            textViewLabel.visibility = View.GONE
        }

        // Fixed titles for specific doctors; everyone else uses the profile data
        when (doctor.doctor_name) {
            "Sample Doctor A" -> {
                textViewDocType?.text = "Orthipaedic and Spine Surgeon"
                textViewDocDegree?.text = "MBBS, MS, DNB, MNAMS, FISS Korea"
            }
            "Sample Doctor B" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, FCCCM, MRCP, PGP"
            }
            "Sample Doctor C" -> {
                textViewDocType?.text = "Obstetrician & Gynecologist"
                textViewDocDegree?.text = "MBBS, DGO"
            }
            "Sample Doctor D" -> {
                textViewDocType?.text = "Dermatologist | Cosmetologist | Sexologist"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor E" -> {
                textViewDocType?.text = "Diabetes, Obesity and Sports Medicine"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor F" -> {
                textViewDocType?.text = "Wellness & Lifestyle Consultant"
                textViewDocDegree?.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
            }
            "Sample Doctor G" -> {
                textViewDocType?.text = "Orthopaedic Surgeon | Knee Specialist"
                textViewDocDegree?.text = "MBBS, DNB"
            }
            "Sample Doctor H" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, Diploma in Diabetes Mellitus"
            }
            "Sample Doctor I" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, MD, FRCP Edin"
            }
            "Sample Doctor J" -> {
                textViewDocType?.text = "OBG Physiotherapist"
                textViewDocDegree?.text = "BPT, MPT (OBG), MIAP"
            }
            "Sample Doctor K" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, MRCPCH, DCH (UK)"
            }
            "Sample Doctor L" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
            }
            "Sample Doctor M" -> {
                textViewDocType.text = "Psychiatrist"
                textViewDocDegree.text = "D.N.B. (Psych.), D.P.M., MNAMS"
            }
            "Sample Doctor N" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, DCH, MRCPCH, PGDPN"
            }
            "Sample Doctor O" -> {
                textViewDocType.text = "Functional Medicine"
                textViewDocDegree.text = "MBBS"
            }
            "Sample Doctor P" -> {
                textViewDocType.text = "Paediatrician"
                textViewDocDegree.text = "MBBS, DCH, FIAMS"
            }
            "Pathology" -> {
                textViewDocType?.text = "Pathologist"
                textViewDocDegree?.text = ""
            }
            "Sample Doctor Q" -> {
                textViewDocType?.text = "Infertility Specialist"
                textViewDocDegree?.text = "MBBS, DGO, FAGE"
            }
            "Sample Doctor R" -> {
                textViewDocType.text = "Ophthalmologist"
                textViewDocDegree.text = "MBBS, DRCOphth (UK)"
            }
            else -> {
                // The fallback shows the profile's specialization and its education entries joined
                // with commas.
                textViewDocType?.text = doctor.specialization
                textViewDocDegree?.text = AppAndroidUtils.convertStringArrayListToCommaSeparatedString(
                    doctor.education_ary
                )
            }
        }
        // Gives the photo a white background whatever image is loaded.
        imageViewDocPic?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                android.R.color.white
            )
        )

    }

    /**
     * Expects a 1-based month, as the picker listener passes it.
     */
    internal fun setHeaderDateAndCallApi(dayOfMonth: Int, monthOfYear: Int, year: Int) {

        // selectedDate is updated before the comparison, so it always holds the last picked day
        // even when no request is made.
        selectedDate =
            AppAndroidUtils.getDateWithDashSeparator(dayOfMonth, monthOfYear, year)
        val dateStr = AppAndroidUtils.getDateMMMddYYYYformat(selectedDate)
        // Only reloads when the formatted date differs from the header or the last load did not
        // succeed, so picking the day already shown and loaded makes no request.
        if (textViewAppointmentDate?.text?.trim() != dateStr.trim() || clinicListStale) {
            textViewAppointmentDate?.text = dateStr
            // A missing doctor id is sent as an empty string.
            callGetClinicList(doctor.doctor_id ?: "", selectedDate)
        }
    }

    /**
     * Checks connectivity, shows the loader and subscribes on the IO scheduler. Results are
     * observed on the main thread so the callbacks can touch views. Every outcome dismisses the
     * loader and sets clinicListStale accordingly.
     */
    private fun callGetClinicList(docId: String, clinicDate: String) {
        if (NetworkUtilities.isInternet(this)) {
            showLoader()
            disposableGetClinicList =
                RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGetClinicList(
                        docId, AppAndroidUtils.getUTCDateFromyyyyMMdd(
                            clinicDate
                        )
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe({
                        dismissLoader()
                        if (it.isSuccessful) {
                            clinicListStale = false
                            // The safe cast leaves clinicList null if the body is not an
                            // ArrayList, but the view is still built from the body itself.
                            clinicList = it.body() as? ArrayList<GetClinicListResponse>
                            setClinicResponseToView(it.body())
                        } else {
                            clinicListStale = true
                            // A 401 goes to handleAuthorizationFailed; any other code shows the
                            // message parsed by ErrorUtils.
                            when (it.code()) {
                                401 -> handleAuthorizationFailed()
                                else -> {
                                    val mError = ErrorUtils.parseError(it)
                                    showAPIErrorDialog(mError.message)

                                }
                            }

                        }

                    }, {
                        // Reached on transport or conversion errors, where no response code is
                        // available.
                        clinicListStale = true
                        dismissLoader()
                        showErrorDialog()

                    })

        } else {
            // No request or loader here. The no-internet text reuses the no-data layout and hides
            // the pager.
            clinicListStale = true
            textViewNoData?.text = getString(R.string.no_internet_connection)
            layoutNoInternet?.visibility = View.VISIBLE
            viewPager?.visibility = View.GONE
        }
    }

    /**
     * Switches between the message layout and the pager, and builds pages only for a non-empty
     * list.
     */
    private fun setClinicResponseToView(body: List<GetClinicListResponse>?) {
        if (body.isNullOrEmpty()) {
            textViewNoData?.text = getString(R.string.no_data_available)
            layoutNoInternet?.visibility = View.VISIBLE
            viewPager?.visibility = View.GONE
        } else {
            layoutNoInternet?.visibility = View.GONE
            viewPager?.visibility = View.VISIBLE
            updateClinicList(body)
        }
    }

    private fun updateClinicList(bodyList: List<GetClinicListResponse>?) {
        if (bodyList.isNullOrEmpty()) {
            return
        }
        // A fresh fragment list and adapter are made on every call, so earlier pages are replaced
        // rather than merged.
        val fragmentList = ArrayList<Fragment>()
        bodyList.forEach {
            val fragment = DoctorWithClinicsFragment()
            val bundle = Bundle()
            bundle.putParcelable("clinic", it)
            bundle.putParcelable("child_doctor", doctor)
            bundle.putParcelable("selected_child", children)
            bundle.putString(
                "selected_date",
                textViewAppointmentDate.text.toString()
            )
            // A clinic without other doctors gets an empty list, so the fragment never receives a
            // null for this key.
            val other_doctors = it.other_doctors ?: ArrayList<OtherDoctor>()
            bundle.putParcelableArrayList("MODEL_LIST", other_doctors)
            fragment.arguments = bundle
            fragmentList.add(fragment)

        }
        val pagerAdapter = DoctorPagerAdapter(supportFragmentManager, fragmentList)
        viewPager?.adapter = pagerAdapter
        viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
        tabIndicator?.setupWithViewPager(viewPager)

        // Reapplies the intent's page index after every rebuild.
        viewPager?.currentItem = position

        // The tab dots are hidden when there is only one clinic page.
        if (fragmentList.size == 1) {
            tabIndicator?.visibility = View.GONE
        } else {
            tabIndicator?.visibility = View.VISIBLE
        }

        MaterialShowcaseView.Builder(this)
            .setTarget(textViewAppointmentDate)
            .setDismissText("GOT IT")
            .setContentText("Click here to change the appointment booking date")
            .setDelay(500)
            .singleUse("3909") // provide a unique id used to ensure it is only shown once
            .show()


    }

    /**
     * Disposing drops a request still in flight, so its callbacks never run after the screen
     * stops. That request is repeated on return.
     */
    override fun onStop() {
        super.onStop()
        // A finished subscription already reports isDisposed as true, and a null handle compares
        // false, so the flag is set only for a request still running.
        if (disposableGetClinicList?.isDisposed == false) isClinicListInterrupted = true
        disposableGetClinicList?.dispose()
        // The loader is dismissed here because the disposed request's callbacks will no longer do
        // it.
        dismissLoader()
    }

    override fun onRestart() {
        super.onRestart()
        if (isClinicListInterrupted) {
            isClinicListInterrupted = false
            // Reloads with the doctor and selectedDate as they are now, not as they were when the
            // request was made.
            callGetClinicList(doctor.doctor_id ?: "", selectedDate)
        }
    }

    /**
     * Choosing another doctor through the callback shows that doctor and their clinics here.
     */
    override fun setData(data: ChildDoctor) {
        updateDoctor(data)
    }

    /**
     * Shows the new doctor's card and fetches that doctor's clinics for the date in the header,
     * for the same child, on this screen.
     */
    private fun updateDoctor(it: ChildDoctor) {
        // Only the doctor changes; the child, position and selected date stay as they were.
        doctor = it
        setDoctorCardData(doctor)
        callGetClinicList(doctor.doctor_id ?: "", selectedDate)
    }

    companion object {

        /**
         * These keys, plus the literal keys "position" and "MODEL_LIST", must match between
         * getIntent and setUpDataWithView.
         */
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILD = "ARG_CHILD"

        /**
         * Bundles everything setUpDataWithView reads, so a caller that passes a clinic list gets
         * it shown without a request.
         */
        fun getIntent(
            mContext: Activity,
            doctor: ChildDoctor?,
            child: Children?,
            position: Int?,
            clinicList: ArrayList<GetClinicListResponse>?
        ): Intent {
            val intent = Intent(mContext, DoctorWithClinicListActivity::class.java)
            intent.putExtra(ARG_DOCTOR, doctor)
            intent.putExtra(ARG_CHILD, child)
            intent.putExtra("position", position)
            intent.putExtra("MODEL_LIST", clinicList)

            // With CLEAR_TOP, an existing instance of this screen in the task has every activity
            // above it finished before the new intent is delivered.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
