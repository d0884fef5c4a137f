/*
 * Lists orderable tests with add and remove buttons and a name search. Add and remove flip the
 * item's selected flag in place, toggle the buttons and notify the listener. Searching filters the
 * full list kept at construction and replaces the shown list; both hold the same item objects, so
 * selections survive filtering. getSelectedList reads only the shown list, so selected tests
 * hidden by a filter are left out.
 */
package com.soldarel.connect.adapters.test

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.livehealth.LiveHealthTest

class OrderLabTestAdapter(
    private var itemList: ArrayList<LiveHealthTest>,
    private val listener: OnListItemClickListener<LiveHealthTest>,
) :
    RecyclerView.Adapter<OrderLabViewHolder>() {
    /**
     * The unfiltered list, the very object passed in, so later changes the caller makes to it are
     * seen by searches.
     */
    private var mItemMainList: List<LiveHealthTest> = ArrayList()

    init {
        mItemMainList = itemList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): OrderLabViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_order_lab_test, parent, false)
        return OrderLabViewHolder(view)
    }

    fun getSelectedList(): ArrayList<LiveHealthTest> {
        val testList: ArrayList<LiveHealthTest> = ArrayList()

        for (test in itemList) {
            // The contains check skips an item listed twice, using LiveHealthTest's equality.
            if (test.selected == true && !testList.contains(test)) {
                testList.add(test)
            }
        }

        return testList
    }

    override fun onBindViewHolder(holder: OrderLabViewHolder, position: Int) {
        val test = itemList[position]

        holder.textViewTestName.text = test.testName
        // A "-" category counts as none, giving "Pathology" rather than "Pathology - Blood".
        if (!test.testCategory.isNullOrEmpty() && test.testCategory != "-") {
            holder.textViewTestSubName.text = test.departmentName + " - " + test.testCategory
        } else {
            holder.textViewTestSubName.text = test.departmentName.toString()
        }
        holder.textViewPrice.text = "\u20b9 " + test.testAmount
        holder.textViewOriginalPrice.visibility = View.GONE
        holder.textViewDiscount.visibility = View.GONE

        if (test.selected == true) {
            holder.buttonAdd.visibility = View.GONE
            holder.buttonRemove.visibility = View.VISIBLE
        } else {
            holder.buttonAdd.visibility = View.VISIBLE
            holder.buttonRemove.visibility = View.GONE
        }
        // Buttons are switched here directly; the flag change is what keeps the state right when
        // the row is bound again.
        holder.buttonAdd.setOnClickListener {
            holder.buttonAdd.visibility = View.GONE
            holder.buttonRemove.visibility = View.VISIBLE
            test.selected = true
            listener.onListItemClick(test)
        }
        holder.buttonRemove.setOnClickListener {
            holder.buttonAdd.visibility = View.VISIBLE
            holder.buttonRemove.visibility = View.GONE
            test.selected = false
            listener.onListItemClick(test)
        }
    }

    private fun filterList(filteredNamesList: java.util.ArrayList<LiveHealthTest>) {
        itemList = filteredNamesList
        notifyDataSetChanged()
    }

    fun filterItemList(text: String) {
        val filteredList: java.util.ArrayList<LiveHealthTest> = java.util.ArrayList()
        for (item in mItemMainList) {
            // Case-insensitive substring match: empty text matches every test with a name, and
            // tests without a name never match.
            if (item.testName?.contains(text, true) == true) {
                filteredList.add(item)
            }
        }
        filterList(filteredList)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
