/*
 * Shows one doctor's header card above a list of children, and moves on to booking for whichever
 * child is tapped. getIntent packs the doctor, the children and optional service details into
 * extras, and setUpDataWithView reads them back when onCreate runs. The children list goes to
 * DoctorWithChildListAdapter with this activity as its click listener. The adapter's callback,
 * onListItemClick, receives a row position and routes on isFromServices: service bookings go
 * straight to DoctorClinicDetailsActivity with the fee and service id, while the others go through
 * getDoctorClinicList.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorWithChildListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import kotlinx.android.synthetic.main.activity_doctor_with_child_list.*

class DoctorWithChildListActivity : BaseActivity(), OnListItemClickListener<Int> {

    // Starts as an empty ChildDoctor so the header code never needs null checks, and
    // setUpDataWithView replaces it with the ARG_DOCTOR extra.
    private var doctor = ChildDoctor()
    // Nullable because the parcelable list extra may be absent, and in that case the adapter setup
    // below throws a NullPointerException through the !! operator.
    private var childrenList: ArrayList<Children>? = ArrayList()
    // These three fields are set only when isFromServices is true. Otherwise they keep "", "" and
    // 0, and nothing reads them on the non-service path.
    private var bookingType: String = ""
    private var serviceFee: String = ""
    private var clinicServiceId: Int = 0
    private var isFromServices: Boolean = false

    companion object {
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILDREN = "ARG_CHILDREN"

        /**
         * The defaults let callers outside the service flow pass just the doctor and the children.
         * The string keys used here must match the ones read back in setUpDataWithView.
         */
        fun getIntent(activity: Activity, childDoctor: ChildDoctor, childrenList: ArrayList<Children>, bookingType: String = "", serviceFee: String = "", clinicServiceId: Int = 0, isFromServices: Boolean = false): Intent {
            val intent = Intent(activity, DoctorWithChildListActivity::class.java)
            intent.putExtra(ARG_DOCTOR, childDoctor)
            intent.putParcelableArrayListExtra(ARG_CHILDREN, childrenList)
            intent.putExtra("booking_type", bookingType)
            intent.putExtra("service_fee", serviceFee)
            intent.putExtra("clinic_service_id", clinicServiceId)
            intent.putExtra("is_from_service", isFromServices)

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_with_child_list)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        startFwdAnimation(this)
        // Falls back to an empty ChildDoctor when the extra is missing, so the header shows blank
        // fields instead of crashing.
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        childrenList = intent?.getParcelableArrayListExtra(ARG_CHILDREN)

        // getBoolean yields false for a missing key, so callers that omit the flag get the
        // clinic-list path.
        isFromServices = intent?.extras?.getBoolean("is_from_service") ?: false

        if (isFromServices) {
            bookingType = intent?.extras?.getString("booking_type") ?: ""
            serviceFee = intent?.extras?.getString("service_fee") ?: ""
            clinicServiceId = intent?.extras?.getInt("clinic_service_id") ?: 0
        }

        textViewLabel?.text = "Book an appointment with"

        val imageUrl = doctor.doctor_profile_img
        // The gender match ignores case, so "Male" and "MALE" both pick the male fallback image,
        // and any other value picks the other one.
        loadDoctorImageGenderWise(imageUrl, imageViewDocPic, doctor.doctor_gender.equals("male", true))

        textViewDoctorName.text = AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)
        if ("holyfamilyhospital" == "sampleClinic") {
            textViewDoctorName.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17F)
        }
        if ("holyfamilyhospital" == "healthAvenue") {
            textViewLabel.visibility = View.GONE
        }
        // Fixed profile details for some doctors; all others use the server data
        when(doctor.doctor_name){
            "Doctor Alpha" -> {
                // The doctor_name match is exact and case-sensitive. A name that differs only in
                // spacing or case falls through to the else branch and shows server data.
                textViewDocType.text = "Functional Medicine"
                textViewDocDegree.text = "MBBS"
            }
            "Doctor Bravo" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, DCH, MRCPCH, PGDPN"
            }
            "Doctor Charlie" -> {
                textViewDocType.text = "Ophthalmologist"
                textViewDocDegree.text = "MBBS, DRCOphth (UK)"
            }
            "Doctor Delta" -> {
                textViewDocType?.text = "Paediatrician"
                textViewDocDegree?.text = "MBBS, MRCPCH, DCH (UK)"
            }
            "Doctor Echo" -> {
                textViewDocType?.text = "OBG Physiotherapist"
                textViewDocDegree?.text = "BPT, MPT (OBG), MIAP"
            }
            "Doctor Foxtrot" -> {
                textViewDocType?.text = "Orthopaedic Surgeon | Knee Specialist"
                textViewDocDegree?.text = "MBBS, DNB"
            }
            "Doctor Golf" -> {
                textViewDocType?.text = "Diabetes, Obesity and Sports Medicine"
                textViewDocDegree?.text = ""
            }
            "Doctor Hotel" -> {
                textViewDocType?.text = "Wellness & Lifestyle Consultant"
                textViewDocDegree?.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
            }
            "Pathology" -> {
                textViewDocType?.text = "Pathologist"
                textViewDocDegree?.text = ""
            }
            "at Twacha Clinic" -> {
                textViewDocType?.text = "Dermatologist | Cosmetologist | Sexologist"
                textViewDocDegree?.text = ""
            }
            "Doctor India" -> {
                textViewDocType?.text = "Psychiatrist"
                textViewDocDegree?.text = "D.N.B. (Psych.), D.P.M., MNAMS"
            }
            "Doctor Juliet" -> {
                textViewDocType?.text = "Orthipaedic and Spine Surgeon"
                textViewDocDegree?.text = "MBBS, MS, DNB, MNAMS, FISS Korea"
            }
            "Doctor Kilo" -> {
                textViewDocType?.text = "Obstetrician & Gynecologist"
                textViewDocDegree?.text = "MBBS, DGO"
            }
            "Doctor Lima" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, Diploma in Diabetes Mellitus"
            }
            "Doctor Mike" -> {
                textViewDocType?.text = "Infertility Specialist"
                textViewDocDegree?.text = "MBBS, DGO, FAGE"
            }
            "Doctor November" -> {
                textViewDocType.text = "Paediatrician"
                textViewDocDegree.text = "MBBS, DCH, FIAMS"
            }
            "Doctor Oscar" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, MD, FRCP Edin"
            }
            "Doctor Papa" -> {
                textViewDocType?.text = "Internal Medicine"
                textViewDocDegree?.text = "MBBS, FCCCM, MRCP, PGP"
            }
            "Doctor Quebec" -> {
                textViewDocType?.text = "General Physician"
                textViewDocDegree?.text = "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
            }
            else -> {
                // The education list is joined into one comma-separated line, so ["MBBS", "MD"] is
                // shown as a single degrees string.
                textViewDocType?.text = doctor.specialization
                textViewDocDegree?.text = AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctor.education_ary)
            }
        }

        // Paints the image view's background white behind whatever picture
        // loadDoctorImageGenderWise placed.
        imageViewDocPic.setBackgroundColor(ContextCompat.getColor(this@DoctorWithChildListActivity, android.R.color.white))
        recyclerViewChildrenList.layoutManager = LinearLayoutManager(this)

        // Passing this makes onListItemClick the adapter's row-tap handler. The !! operator fails
        // here if the children extra was not supplied.
        val adapter = DoctorWithChildListAdapter(childrenList!!, this)
        recyclerViewChildrenList.adapter = adapter

        // The profile screen opens with an empty Children() because no child has been chosen when
        // the header is tapped.
        doctorLayout?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@DoctorWithChildListActivity)
            startActivity(
                DoctorProfileActivity.getIntent(
                    this@DoctorWithChildListActivity,
                    this@DoctorWithChildListActivity.doctor,
                    Children()
                )
            )
        }
    }

    // item is used as an index into childrenList. A null list falls back to an empty Children(),
    // but an index outside the list throws from get. For example, tapping row 0 with
    // isFromServices true sends the first child, along with bookingType, serviceFee and
    // clinicServiceId, to DoctorClinicDetailsActivity.
    override fun onListItemClick(item: Int) {
        if (isFromServices) {
            startActivity(DoctorClinicDetailsActivity.getIntent(this, doctor, childrenList?.get(item) ?: Children(), bookingType, serviceFee, clinicServiceId))
        }
        else {
            getDoctorClinicList(doctor, childrenList?.get(item) ?: Children())
        }
        // Runs after either branch, so the slide-up animation pair replaces the default transition
        // for whatever activity that branch just started.
        overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
    }

    // The public, View-taking signature fits an android:onClick handler. It leaves the screen the
    // same way the system back button does.
    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }
}
