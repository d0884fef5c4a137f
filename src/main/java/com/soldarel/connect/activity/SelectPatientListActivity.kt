/*
 * Lists the family members eligible for an action and sends a tapped member to the screen named by
 * the caller's type string. The rows come from the shared BaseFragment.childrenList filtered on
 * aadhaar_no, not from the intent list. When the filter leaves nothing, a no-data message is shown
 * in the layout otherwise used for the no-internet state. The shown list is kept in childrenList
 * so a tapped position maps to the same child, and every tap closes this screen.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.test.OrderLabTestActivity
import com.soldarel.connect.adapters.DoctorWithChildListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils

class SelectPatientListActivity : BaseActivity(), OnListItemClickListener<Any> {
    private var childrenList: ArrayList<Children>? = arrayListOf()
    private var type = ""
    /**
     * Request code for both MedicalHistoryActivity launches; the other two launches use 1239.
     */
    private val reqCodeUpdateScreen = 101

    override fun onListItemClick(item: Any) {
        onListItemClick(item = item as Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_patient_list)
        setUpActivityToolBar(
            getString(R.string.select_a_family_member)
        )

        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        startFwdAnimation(this)

        // If the "MODEL" extra is missing, childrenList stays null until the shown rows replace
        // it below.
        childrenList = intent?.getParcelableArrayListExtra("MODEL")

        // An absent type becomes empty, which matches no branch in onListItemClick.
        type = intent?.extras?.getString("type") ?: ""

        val appointmentProviders = ArrayList<Children>()
        BaseFragment.childrenList.forEach {
            // Only members whose aadhaar_no differs from the literal "Empty" are listed; for
            // example, of three members where one has "Empty", two rows appear.
            if (it.aadhaar_no != "Empty"){
                appointmentProviders.add(it)
            }
        }

        if (appointmentProviders.isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerViewChildrenList).visibility = View.GONE

            // Reuses the no-internet layout for the empty state, hiding its retry text so only the
            // no-data hint shows.
            findViewById<View>(R.id.layoutNoInternet).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
            findViewById<TextView>(R.id.textViewNoData)?.text =
                getString(R.string.hint_no_family_member_found)
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewChildrenList).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerViewChildrenList).adapter =
                DoctorWithChildListAdapter(appointmentProviders, this)
            // Replaces the intent list with the filtered one so positions from the adapter index
            // the rows actually displayed.
            childrenList = appointmentProviders

            findViewById<RecyclerView>(R.id.recyclerViewChildrenList).visibility = View.VISIBLE

            findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
        }
    }

    fun onListItemClick(item: Int) {
        // Each branch passes the child at the tapped position, except UPLOAD_RECORD, which sends
        // only its id.
        when (type) {
            "VITALS" -> {
                startActivityForResult(
                    MedicalHistoryActivity.getIntent(
                        this,
                        MedicalHistoryActivity.ENTRY_GROWTH,
                        childrenList?.get(item)
                    ),
                    reqCodeUpdateScreen
                )
            }
            "UPLOAD_RECORD" -> {
                startActivityForResult(
                    AddRecordsActivity.getIntent(this, childrenList?.get(item)?.id),
                    1239
                )
            }
            "LAB_TEST" -> {
                startActivityForResult(
                    MedicalHistoryActivity.getIntent(
                        this,
                        MedicalHistoryActivity.ENTRY_LAB_TESTS,
                        childrenList?.get(item)
                    ),
                    reqCodeUpdateScreen
                )
            }
            "ORDER_LAB_TEST" -> {
                startActivityForResult(
                    OrderLabTestActivity.getIntent(this, childrenList?.get(item)),
                    1239
                )
            }
        }
        // Reached for every type, including one that matched no branch, so the screen closes after
        // any tap.
        AppAndroidUtils.startFwdAnimation(this)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        /**
         * Writes the keys MODEL and type that setUpDataWithView reads back.
         */
        fun getIntent(
            activity: Activity?,
            childrenList: ArrayList<Children>?,
            type: String
        ): Intent {
            return Intent(activity, SelectPatientListActivity::class.java).apply {
                putParcelableArrayListExtra("MODEL", childrenList)
                putExtra("type", type)
            }
        }
    }
}
