/*
 * Shows one doctor's summary card and the list of that doctor's clinics, for the child and doctor
 * passed in by the caller. getIntent packs the doctor, the child and the clinic list into extras,
 * and setUpDataWithView unpacks them with empty defaults. It then records the selected child, asks
 * for runtime permissions and sets build-flavor-specific views before it fills the card and the
 * list. Taps come back through onListItemClick, which opens the clinic detail screen with the
 * chosen position, and through the doctor layout, which opens the profile screen.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorClinicListAdapter
import com.soldarel.connect.adapters.OnItemClickListener
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

/**
 * Implements OnItemClickListener so that DoctorClinicListAdapter, which is given this activity,
 * can report clinic taps back here.
 */
class DoctorClinicListActivity : BaseActivity(), OnItemClickListener {

    /**
     * Starts as an empty object so the field is never null, even before setUpDataWithView replaces
     * it from the intent extras.
     */
    private var doctor: ChildDoctor = ChildDoctor()
    private var children: Children = Children()
    /**
     * Nullable because getParcelableArrayListExtra can return null when the extra is missing.
     * updateClinicList substitutes an empty list in that case.
     */
    private var clinicList: ArrayList<GetClinicListResponse>? = ArrayList()

    companion object {
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILD = "ARG_CHILD"

        // The extra keys used here must match the ones read in setUpDataWithView, including the
        // literal "MODEL_LIST". A null argument stores a null extra, which the reader then
        // replaces with an empty default.
        fun getIntent(
            activity: Activity,
            doctor: ChildDoctor?,
            children: Children?,
            clinicList: ArrayList<GetClinicListResponse>?,
        ): Intent {
            val intent = Intent(activity, DoctorClinicListActivity::class.java)
            intent.putExtra(ARG_DOCTOR, doctor)
            intent.putExtra(ARG_CHILD, children)
            intent.putExtra("MODEL_LIST", clinicList)
            // With CLEAR_TOP, if this activity already exists in the task, the activities above it
            // are finished instead of a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_list)
        setUpDataWithView()
        setUpViewListener()
    }

    /**
     * Requests audio, storage and camera permissions together under request code 1. An exception
     * from the request is caught so that screen setup can continue.
     */
    private fun checkUserPermission() {
        try {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), 1
            )
        } catch (ex: Exception) {
            ex.toString()
        }
    }

    fun setUpDataWithView() {
        startFwdAnimation(this)
        // A missing or null extra falls back to a blank ChildDoctor, so later reads such as
        // doctor_name and specialization work on that blank object.
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent?.getParcelableExtra(ARG_CHILD) ?: Children()
        clinicList = intent.getParcelableArrayListExtra("MODEL_LIST")

        (arrayListOf<Children>().apply { add(children) }).apply {
            if (this.isNotEmpty()) updateChildOnFirebase(this)
        }
        // Persists the child as the selected one. Null name or id is stored as an empty string.
        SharedPreferenceManager.setSelectedChildName(
            children.name ?: "",
            children.id ?: ""
        )
        // Runtime permission prompts only exist from API 23 (M). On older versions, permissions
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkUserPermission()
        }
        // Each flavor check sets visibility both ways, so the layout's default visibility never
        // decides what is shown.
        if (BuildConfig.FLAVOR == "twacha") {
            findViewById<TextView>(R.id.tvClinicInfo).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvClinicInfo).visibility = View.GONE
        }
        if (BuildConfig.FLAVOR == "twacha") {
            findViewById<TextView>(R.id.tvClinicInfoHeadlines).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvClinicInfoHeadlines).visibility = View.GONE
        }

        if (BuildConfig.FLAVOR == "arogyamTherapy") {
            findViewById<TextView>(R.id.textViewClinicNote).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.textViewClinicNote).visibility = View.GONE
        }
        // Both steps read the doctor, child and clinicList fields, so they must run after the
        // extras have been loaded above.
        updateDoctorCard()
        updateClinicList()
    }


    /**
     * Fills the name, type, degree and picture views of the doctor card from the doctor field.
     * Some values are overridden per build flavor or per doctor name.
     */
    private fun updateDoctorCard() {
        findViewById<TextView>(R.id.textViewDoctorName).text =
            AppAndroidUtils.getDoctorNameWithDr(
                doctor.doctor_name, doctor.specialization
            )
        // One flavor forces the name text to 17sp, which overrides the size set in the layout.
        if (BuildConfig.FLAVOR == "drReddysClinic") {
            findViewById<TextView>(R.id.textViewDoctorName).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                17f
            )
        }
        if (BuildConfig.FLAVOR == "healthAvenue") {
            findViewById<TextView>(R.id.textViewLabel).visibility = View.GONE
        }


        // Fixed type and degree texts for some doctors; all others use their profile data
        when (doctor.doctor_name) {
            "Arjun Kale" -> {
                // Matching uses exact, case-sensitive equality on doctor_name. Each matched branch
                // sets both type and degree, and an empty string blanks the degree line. A null
                // name falls through to the else branch.
                findViewById<TextView>(R.id.textViewDocType)?.text =
                    "Orthipaedic and Spine Surgeon"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    "MBBS, MS, DNB, MNAMS, FISS Korea"
            }

            "Imran Qureshi" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text =
                    "Internal Medicine"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    "MBBS, FCCCM, MRCP, PGP"
            }

            "Nazia Farooq" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text =
                    "Obstetrician & Gynecologist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    "MBBS, DGO"
            }

            "at Twacha Clinic" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text =
                    "Dermatologist | Cosmetologist | Sexologist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    ""
            }

            "Vikram Bedi" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text =
                    "Diabetes, Obesity and Sports Medicine"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    ""
            }

            "Pooja Chadha" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Wellness & Lifestyle Consultant"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
            }

            "Ravindra P S" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Orthopaedic Surgeon | Knee Specialist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "MBBS, DNB"
            }

            "Sanjay Mohan" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "General Physician"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "MBBS, Diploma in Diabetes Mellitus"
            }

            "Debashis Roy" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Internal Medicine"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "MBBS, MD, FRCP Edin"
            }

            "Meera Pillai" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "OBG Physiotherapist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "BPT, MPT (OBG), MIAP"
            }

            "Thomas Joseph" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Paediatrician"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "MBBS, MRCPCH, DCH (UK)"
            }

            "Suresh Anand Kamath" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "General Physician"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
            }

            "Faisal Lakdawala" -> {
                findViewById<TextView>(R.id.textViewDocType).text = "Psychiatrist"
                findViewById<TextView>(R.id.textViewDocDegree).text =
                    "D.N.B. (Psych.), D.P.M., MNAMS"
            }

            "Nikhil Bansal" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Paediatrician"
                findViewById<TextView>(R.id.textViewDocDegree)?.text =
                    "MBBS, DCH, MRCPCH, PGDPN"
            }

            "Marcus D Souza" -> {
                findViewById<TextView>(R.id.textViewDocType).text = "Functional Medicine"
                findViewById<TextView>(R.id.textViewDocDegree).text = "MBBS"
            }

            "Ajay Patil" -> {
                findViewById<TextView>(R.id.textViewDocType).text = "Paediatrician"
                findViewById<TextView>(R.id.textViewDocDegree).text = "MBBS, DCH, FIAMS"
            }

            "Pathology" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Pathologist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = ""
            }

            "Sunita R Patil" -> {
                findViewById<TextView>(R.id.textViewDocType)?.text = "Infertility Specialist"
                findViewById<TextView>(R.id.textViewDocDegree)?.text = "MBBS, DGO, FAGE"
            }

            "Bincy Thomas" -> {
                findViewById<TextView>(R.id.textViewDocType).text = "Ophthalmologist"
                findViewById<TextView>(R.id.textViewDocDegree).text = "MBBS, DRCOphth (UK)"
            }

            else -> {
                // Unmatched doctors show their specialization, and the education_ary entries
                // joined by the comma-separated helper.
                findViewById<TextView>(R.id.textViewDocType).text =
                    doctor.specialization
                findViewById<TextView>(R.id.textViewDocDegree).text =
                    AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctor.education_ary)
            }
        }

        // The block runs even when the image URL is null, so the loader receives it as is. Any
        // gender other than "male", in any letter case, including null, is passed as false.
        doctor.doctor_profile_img.also {
            loadDoctorImageGenderWise(
                it,
                findViewById(R.id.imageViewDocPic),
                doctor.doctor_gender.equals("male", ignoreCase = true)
            )
            findViewById<ImageView>(R.id.imageViewDocPic).setBackgroundColor(
                ContextCompat.getColor(this, android.R.color.white)
            )
        }
    }

    /**
     * Binds the clinic list, or an empty list, to the RecyclerView. The listener is this activity,
     * so row taps arrive in onListItemClick.
     */
    private fun updateClinicList() {
        val clinicListAdapter =
            DoctorClinicListAdapter(
                clinicList ?: ArrayList(),
                this
            )
        findViewById<RecyclerView>(R.id.recyclerViewClinicList)?.adapter =
            clinicListAdapter
    }


    /**
     * Passes the tapped index together with the whole clinicList rather than the item itself, so
     * the next screen can look up the clinic and still hold its siblings.
     */
    override fun onListItemClick(item: GetClinicListResponse, position: Int) {
        startActivity(DoctorWithClinicListActivity.getIntent(this, doctor, children, position, clinicList))
    }

    private fun setUpViewListener() {
        // The back button delegates to onBackPressed, so it behaves like the system back key.
        findViewById<TextView>(R.id.buttonBack)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        }
        // Hides the keyboard, then opens the doctor profile. A fresh empty Children is passed, not
        // the current child.
        findViewById<View>(R.id.doctorLayout)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            startActivity(
                DoctorProfileActivity.getIntent(
                    this,
                    doctor,
                    Children()
                )
            )
        }
    }
}
