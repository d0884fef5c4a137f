/*
 * Shows one clinic department passed in by the caller: its name as the toolbar title, its
 * description, a banner image and two lists for doctors and services. A section whose list is null
 * or empty is hidden along with its heading. The two adapters receive this activity as their click
 * listener, so taps come back to onItemClickListener or onListItemClick. A service tap opens the
 * service details with the children list carried in the intent. A doctor tap works from the
 * children shared in BaseFragment.childrenList instead.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DepartmentDoctorsListAdapter
import com.soldarel.connect.adapters.DepartmentServicesListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.interfaces.ServiceItemClickListener
import com.soldarel.connect.model.clinic.ClinicsDepartment
import com.soldarel.connect.model.clinic.ClinicsServices
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboard.ClinicDoctor
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppImagesUtils
import kotlinx.android.synthetic.main.activity_departments_details.*

class DepartmentDetailsActivity : BaseActivity(), OnListItemClickListener<ClinicDoctor>,
        ServiceItemClickListener {

    private var mClinicsDepartment: ClinicsDepartment = ClinicsDepartment()
    private var mChildrenList: ArrayList<Children> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_departments_details)
        // Falls back to an empty department, so the view setup below never has to deal with a null
        // model.
        mClinicsDepartment = intent.getParcelableExtra("MODEL") ?: ClinicsDepartment()
        // getIntent below adds only MODEL, so this list stays empty unless the caller also puts
        // MODEL_LIST.
        mChildrenList = intent?.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        mClinicsDepartment.department_name?.let { setUpActivityToolBar(it) }
        textViewDeptDescription?.text = mClinicsDepartment.description
        // The department's own banner is used first, then the nested department's banner. With
        // neither, no image loads and the spinner is hidden, e.g. banner_image "" and department
        // null gives no image.
        if (mClinicsDepartment.banner_image.isNullOrEmpty()) {
            if (mClinicsDepartment.department?.banner_image.isNullOrEmpty()) {
                progressBar?.visibility = View.GONE
            } else {
                applyImageBanner(mClinicsDepartment.department?.banner_image)
            }
        } else {
            applyImageBanner(mClinicsDepartment.banner_image)
        }
        if (mClinicsDepartment.doctors.isNullOrEmpty()) {
            textViewDeptDoctors?.visibility = View.GONE
            recyclerViewDoctors?.visibility = View.GONE
        } else {
            // Passing this activity routes doctor taps to onListItemClick.
            recyclerViewDoctors?.adapter = DepartmentDoctorsListAdapter(mClinicsDepartment.doctors
                    ?: ArrayList(), this)
        }

        if (mClinicsDepartment.clinic_services.isNullOrEmpty()) {
            textViewDeptServices?.visibility = View.GONE
            recyclerViewServices?.visibility = View.GONE
        } else {
            // Passing this activity routes service taps to onItemClickListener.
            recyclerViewServices?.adapter = DepartmentServicesListAdapter(mClinicsDepartment.clinic_services
                    ?: ArrayList(), this)
        }

    }

    private fun applyImageBanner(banner: String?) {
        // The spinner is shown before the fetch, and the image helper is given the progress bar. A
        // null banner is passed as an empty string.
        progressBar?.visibility = View.VISIBLE
        AppImagesUtils.fetchNormalImage(this, imageViewDeptBanner, progressBar, banner
                ?: "")
    }

    override fun onItemClickListener(clinicsServices: ClinicsServices) {
        startActivity(ServicesDetailsActivity.getIntent(this, clinicsServices, mChildrenList))
        AppAndroidUtils.startFwdAnimation(this)
    }

    // Any exception while building the doctor or starting the next screen is printed, and the tap
    // does nothing.
    override fun onListItemClick(item: ClinicDoctor) {
        try {
            // A null resource gives an empty doctor id rather than the text "null".
            val childDoctorObj = ChildDoctor("", item.resource?.id?.toString() ?: "", item.name, item.profile_image,
                    item.resource?.specialization, item.gender, item.resource?.education_ary)
            val validChildren: ArrayList<Children> = arrayListOf()
            // Uses the children shared through BaseFragment rather than the list from the intent,
            // and keeps only those whose aadhaar_no is not the literal "Empty".
            for (child in BaseFragment.childrenList) {
                if (child.aadhaar_no != "Empty")
                    validChildren.add(child)
            }

            // A doctor without a name goes to child selection, where a doctor can be added.
            if (childDoctorObj.doctor_name.isNullOrEmpty())
            // child selection and add doc
                startActivity(SelectChildAddDoctorActivity.getIntent(this, validChildren))
            else {
                // build flavour compared with the soldarelConnect flavour
                if ("exampleclinic" == "soldarelConnect") {
                    if (validChildren.isEmpty()) {
                        showToast(getString(R.string.error_no_child))
                    } else
                        if (validChildren.size == 1) {
                            getDoctorClinicList(childDoctorObj, validChildren[0])
                        } else {
                            startActivity(DoctorWithChildListActivity.getIntent(this, childDoctorObj, validChildren))
                        }
                } else {
                    // Exactly one valid child goes straight to the doctor's clinic lookup. Any
                    // other count, including zero, opens the child list screen with the doctor.
                    if (validChildren.size == 1) {
                        getDoctorClinicList(childDoctorObj, validChildren[0])
                    } else {
                        startActivity(DoctorWithChildListActivity.getIntent(this, childDoctorObj, validChildren))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppAndroidUtils.startBackAnimation(this@DepartmentDetailsActivity)
    }

    companion object {
        /**
         * Only the department is attached; the children list extra is not set here.
         */
        fun getIntent(activity: Activity?, item: ClinicsDepartment): Intent {
            return Intent(activity, DepartmentDetailsActivity::class.java).putExtra("MODEL", item)
        }
    }
}
