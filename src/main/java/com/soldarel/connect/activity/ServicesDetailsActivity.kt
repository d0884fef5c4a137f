/*
 * Shows one clinic service's description, banner and doctors, and sends a tapped doctor on to
 * booking. The service arrives as a parcelable intent extra built by getIntent, and
 * setUpDataWithView fills the toolbar, text, banner and doctor list from it. Tapping a doctor
 * builds a ChildDoctor from that doctor's details and picks the next screen by how many children
 * qualify.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.soldarel.connect.R
import com.soldarel.connect.adapters.ServicesDoctorsListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsServices
import com.soldarel.connect.model.clinic.ServicesDoctors
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppImagesUtils

import kotlinx.android.synthetic.main.activity_services_details.*

class ServicesDetailsActivity : BaseActivity(), OnListItemClickListener<ServicesDoctors> {
    private var mClinicsServices = ClinicsServices()
    private var mChildrenList = ArrayList<Children>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_details)
        // A missing extra falls back to an empty ClinicsServices, so the screen opens with blank
        // fields instead of failing.
        mClinicsServices = intent.getParcelableExtra("MODEL") ?: ClinicsServices()
        mChildrenList = intent?.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList<Children>()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // The toolbar is set up only when the service has a name.
        mClinicsServices.service_name?.let { setUpActivityToolBar(it) }
        textViewDeptDescription?.text = mClinicsServices.description
        //  If mClinicsServices.banner_image is null or empty then display the
        //  mClinicsServices.service?.banner_image image
        //  If mClinicsServices.service?.banner_image also not available then hide the progress bar
        if (mClinicsServices.banner_image.isNullOrEmpty()) {
            if (mClinicsServices.service?.banner_image.isNullOrEmpty()) {
                progressBar?.visibility = View.GONE
            } else {
                applyImageBanner(mClinicsServices.service?.banner_image)
            }
        } else {
            applyImageBanner(mClinicsServices.banner_image)
        }
        recyclerViewDoctors?.adapter =
            ServicesDoctorsListAdapter(mClinicsServices.doctors ?: ArrayList(), this)
    }

    private fun applyImageBanner(banner_image: String?) {
        // The progress bar is shown before the image load starts, and a null banner_image is
        // passed on as an empty string.
        progressBar?.visibility = View.VISIBLE
        AppImagesUtils.fetchNormalImage(
            this, imageViewServiceBanner, progressBar,
            banner_image ?: ""
        )
    }

    override fun onListItemClick(item: ServicesDoctors) {
        val childDoctor = ChildDoctor(
            "", item.doctor_id.toString(),
            item.doctor_details?.name,
            item.doctor_details?.profile_image,
            item.doctor_details?.resource?.specialization,
            item.doctor_details?.gender,
            item.doctor_details?.resource?.education_ary
        )
        val validChildren: ArrayList<Children> = arrayListOf()
        // Children come from BaseFragment's shared list at tap time, and entries whose aadhaar_no
        // equals "Empty" are left out.
        BaseFragment.childrenList.forEach { children ->
            if (children.aadhaar_no != "Empty") {
                validChildren.add(children)
            }
        }
        // With no qualifying child a toast is shown. With exactly one, the clinic details screen
        // opens directly for that child. With two or more, the child chooser screen opens with all
        // of them.
        if (validChildren.isEmpty()) {
            showToast(getString(R.string.error_no_child))
        } else if (validChildren.size == 1) {
            startActivity(
                DoctorClinicDetailsActivity.getIntent(
                    this, childDoctor, validChildren[0],
                    mClinicsServices.booking_type, item.fee,
                    mClinicsServices.id
                )
            )
        } else {
            // Unlike the single-child path, null booking_type, fee and id are replaced here with
            // "", "" and 0.
            startActivity(
                DoctorWithChildListActivity.getIntent(
                    this,
                    childDoctor,
                    validChildren,
                    mClinicsServices.booking_type ?: "",
                    item.fee ?: "",
                    mClinicsServices.id ?: 0,
                    true
                )
            )
        }
    }


    companion object {
        fun getIntent(
            activity: Activity,
            item: ClinicsServices,
            childrenList: List<Children>
        ): Intent {
            val intent = Intent(activity, ServicesDetailsActivity::class.java)
            // Both keys must match those read in onCreate, "MODEL" and "MODEL_LIST".
            intent.putExtra("MODEL", item)
            intent.putParcelableArrayListExtra("MODEL_LIST", childrenList as ArrayList<out Parcelable?>?)
            return intent
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppAndroidUtils.startBackAnimation(this)
    }
}
