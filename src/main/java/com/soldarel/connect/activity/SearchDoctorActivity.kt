/*
 * Shows a searchable list of doctors supplied by the caller and, on a click, opens the next screen
 * based on the doctor and the caller's children. onCreate reads both lists from the intent,
 * attaches the search box, and then builds the adapter that does the filtering. Every click ends
 * by clearing the search box.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.adapters.SearchDoctorListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children

class SearchDoctorActivity : BaseActivity(), OnListItemClickListener<ChildDoctor> {

    /**
     * Both lists arrive as parcelable extras and fall back to empty lists when an extra is
     * missing.
     */
    private var doctorList: ArrayList<ChildDoctor> = arrayListOf()
    private var childrenList: ArrayList<Children> = arrayListOf()

    /**
     * Null until updateRecyclerView runs; the safe call in callSearchDoctorApi ignores any text
     * change that comes before that.
     */
    private var mAdapter: SearchDoctorListAdapter? = null

    companion object {
        fun getIntent(
            activity: Activity?,
            doctorList: ArrayList<ChildDoctor>,
            childrenList: ArrayList<Children>
        ): Intent {
            val intent = Intent(activity, SearchDoctorActivity::class.java)
            intent.putParcelableArrayListExtra("MODEL", doctorList)
            intent.putParcelableArrayListExtra("MODEL_LIST", childrenList)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_doctor)
        val title = getString(R.string.search_doctor)
        setUpActivityToolBar(title)
        doctorList = this.intent.getParcelableArrayListExtra("MODEL") ?: arrayListOf()
        childrenList = this.intent.getParcelableArrayListExtra("MODEL_LIST") ?: arrayListOf()
        setUpDataWithView()
        updateRecyclerView()
    }

    /**
     * Setting empty text fires afterTextChanged, which passes an empty string to the adapter's
     * filter.
     */
    fun clearSearchData() {
        val mSearchDoctor = findViewById<EditText>(R.id.editTextSearchDoctor)
        mSearchDoctor?.setText("")
    }

    private fun setUpDataWithView() {
        val mSearchDoctor = findViewById<EditText>(R.id.editTextSearchDoctor)
        mSearchDoctor?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit filters with the full current text, not only the changed characters.
                callSearchDoctorApi(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //unused
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //unused
            }

        })
    }

    private fun callSearchDoctorApi(searchString: String) {
        mAdapter?.filterItemList(searchString)
    }

    private fun updateRecyclerView() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerViewAddDoctor)
        mRecyclerView?.layoutManager = LinearLayoutManager(this)
        mAdapter = SearchDoctorListAdapter(doctorList, this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewAddDoctor)
        recyclerView?.adapter = mAdapter
    }

    /**
     * Children whose aadhaar_no is exactly "Empty" are dropped before routing. A doctor with no
     * name opens SelectChildAddDoctorActivity. Otherwise a single child goes straight to
     * getDoctorClinicList.
     */
    override fun onListItemClick(item: ChildDoctor) {
        val validChildren = arrayListOf<Children>()
        childrenList.forEach {
            if (it.aadhaar_no != "Empty") {
                validChildren.add(it)
            }
        }
        if (item.doctor_name.isNullOrEmpty()) {
            startActivity(SelectChildAddDoctorActivity.getIntent(this, validChildren))
        } else {
            // Build-specific branch: only the "soldarelConnect" build warns when no child is available
            if ("sampleclinic" != "soldarelConnect") {
                // In this branch only a count of exactly one is singled out, so an empty child
                // list also opens DoctorWithChildListActivity.
                if (validChildren.size == 1) {
                    getDoctorClinicList(item, validChildren[0])
                } else {
                    startActivity(
                        DoctorWithChildListActivity.getIntent(
                            this,
                            item,
                            validChildren
                        )
                    )
                }
            } else {
                // Here an empty list stops at a toast before the one-child check.
                if (validChildren.isEmpty()) {
                    showToast(getString(R.string.error_no_child))
                } else if (validChildren.size == 1) {
                    getDoctorClinicList(item, validChildren[0])
                } else {
                    startActivity(
                        DoctorWithChildListActivity.getIntent(
                            this,
                            item,
                            validChildren
                        )
                    )
                }
            }
        }
        // Runs on every path after the next screen is started, so the list is unfiltered when the
        // user comes back.
        clearSearchData()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back animation is applied after the default back handling has finished the activity.
        startBackAnimation(this)
    }
}
