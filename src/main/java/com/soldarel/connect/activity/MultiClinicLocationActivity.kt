/*
 * Shows a list of clinic locations and, when one is tapped, records its appId as the selected
 * clinic and restarts the app at MainActivity in a fresh task. The adapter receives this activity
 * as its click listener, so every row tap comes back through onListItemClick.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.MultiClinicLocationAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.MultiClinicLocation
import com.soldarel.connect.util.SharedPreferenceManager
import kotlinx.android.synthetic.main.activity_multi_clinic_location.*

class MultiClinicLocationActivity : BaseActivity(), OnListItemClickListener<MultiClinicLocation> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_clinic_location)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        startFwdAnimation(this)
        val clinicList = getClinicList()
        // Passing this as the listener routes adapter item taps to onListItemClick below.
        recyclerViewList?.adapter = MultiClinicLocationAdapter(clinicList, this)
    }

    private fun getClinicList(): ArrayList<MultiClinicLocation> {
        val clinicList = ArrayList<MultiClinicLocation>()
        when (BuildConfig.APP_NAME) {

        }
        return clinicList
    }

    override fun onListItemClick(item: MultiClinicLocation) {
        // The selection is persisted before the new task starts, because the clear-task flag below
        // removes this activity.
        SharedPreferenceManager.setSelectedClinicAppId(this,item.appId)
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
        // MainActivity becomes the root and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        startFwdAnimation(this)
    }

    // The View parameter lets a layout onClick attribute bind to this method.
    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }

    companion object{
        /**
         * The returned intent carries no extras.
         */
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, MultiClinicLocationActivity::class.java)
        }
    }
}
