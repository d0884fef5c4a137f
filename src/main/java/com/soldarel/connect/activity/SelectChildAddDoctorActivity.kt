/*
 * Lets the user pick one child from a list passed in through the intent, then opens the doctor
 * search for that child. On creation each child gets a default placeholder icon from its gender
 * and parent relation, and the list is laid out as a wrapping, centered flexbox grid. A row tap
 * arrives as a position, is stored as the selected child and shows the search button; the search
 * click then reads that stored child.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.adapters.AddDoctorChildListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class SelectChildAddDoctorActivity : BaseActivity(), OnListItemClickListener<Any> {
    private var childrenList = ArrayList<Children>()
    private lateinit var addDoctorChildListAdapter: AddDoctorChildListAdapter
    /**
     * Assigned only in onListItemClick; because it is lateinit, reading it before any row has been
     * tapped throws.
     */
    private lateinit var selectedChild: Children

    /**
     * The adapter reports the tapped row as an Any holding its position; this casts it to Int and
     * hands it to the typed overload, so a non-Int item would throw ClassCastException.
     */
    override fun onListItemClick(item: Any) {
        onListItemClick(item = item as Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_child_add_doctor)

        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        startFwdAnimation(this)

        // A missing extra yields an empty list, so the screen shows no rows rather than failing.
        childrenList = intent.getParcelableArrayListExtra<Children>("ARG_CHILDREN") ?: arrayListOf()

        childrenList.forEach {
            //if there is parent. then select icon based on parent
            if (it.child_parent?.isNotEmpty() == true)
                // A child with at least one parent takes the relation of the first parent listed;
                // any other child uses the fixed relation "None of above".
                it.placeHolderImage =
                    AppAndroidUtils.getDefaultIconForChild(
                        it.gender,
                        it.child_parent?.first()?.relation
                    )
            else
                it.placeHolderImage =
                    AppAndroidUtils.getDefaultIconForChild(it.gender, "None of above")
            childrenList[childrenList.indexOf(it)] = it
        }
        //once all icon for children set. then bind it with list
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.justifyContent = JustifyContent.CENTER

        findViewById<RecyclerView>(R.id.recyclerViewChildrenList).layoutManager =
            flexboxLayoutManager

        addDoctorChildListAdapter = AddDoctorChildListAdapter(childrenList, this, this)
        findViewById<RecyclerView>(R.id.recyclerViewChildrenList).adapter =
            addDoctorChildListAdapter

        // region OnClick
        findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.buttonSearchDoctor).setOnClickListener {
            startActivity(AddDoctorActivity.getIntent(this, selectedChild.id ?: ""))
        }
        // endregion
    }

    fun onListItemClick(item: Int) {
        selectedChild = childrenList[item]
        // Redraws every row after the selection changes.
        addDoctorChildListAdapter.notifyDataSetChanged()
        findViewById<Button>(R.id.buttonSearchDoctor).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewSelectedChild).text =
            "${selectedChild.name} has been selected. Assign a doctor to ${selectedChild.name}."
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        /**
         * Same key that setUpDataWithView reads, where it is written as a literal.
         */
        const val ARG_CHILDREN = "ARG_CHILDREN"

        fun getIntent(activity: Activity?, children: ArrayList<Children>): Intent {
            return Intent(activity, SelectChildAddDoctorActivity::class.java).apply {
                putParcelableArrayListExtra(ARG_CHILDREN, children)
            }
        }
    }
}
