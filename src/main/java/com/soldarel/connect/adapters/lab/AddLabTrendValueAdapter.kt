/*
 * Shows one editable row per LabTrend and writes whatever the user types straight back into that
 * item's value, so the caller reads the edited values through getItemList. Each bind builds a hint
 * from the name, an optional "min - max" range and the unit, then swaps the holder's text watcher
 * for a new one tied to the current item.
 */
package com.soldarel.connect.adapters.lab

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.model.lab.LabTrend

class AddLabTrendValueAdapter(private val itemList: List<LabTrend>) :
    RecyclerView.Adapter<AddValueBindViewHolder>() {
    /**
     * Keeps the watcher attached to each holder so a recycled holder's old watcher can be detached
     * before the next bind; otherwise one edit would write into several items.
     */
    private val watchers = mutableMapOf<AddValueBindViewHolder, TextWatcher>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AddValueBindViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_add_lab_trend_value, parent, false)
        return AddValueBindViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddValueBindViewHolder, position: Int) {
        val labTrend = itemList[position]
        var minMaxValue = getMinMaxValue(labTrend)
        if (minMaxValue.isNullOrEmpty()) {
            minMaxValue = ""
        }
        if (!labTrend.unit.isNullOrEmpty()) {
            holder.textInputLayoutValue.hint = labTrend.name + "(" + minMaxValue + labTrend.unit + ")"
        } else {
            holder.textInputLayoutValue.hint = labTrend.name
        }
        // The old watcher must go before setText, or the prefill would be copied into the item
        // this holder showed before.
        watchers.remove(holder)?.let { holder.editTextTestValue.removeTextChangedListener(it) }
        holder.editTextTestValue.setText(labTrend.value)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                labTrend.value = s.toString()
            }
        }
        watchers[holder] = watcher
        holder.editTextTestValue.addTextChangedListener(watcher)
    }

    private fun getMinMaxValue(model: LabTrend): String? {
        return if (!model.min_unit.isNullOrEmpty() && !model.max_unit.isNullOrEmpty()) {
            // A zero bound on either side hides the range; for example min "3.5" and max "5.0"
            // give "3.5 - 5", while min "0" gives an empty string.
            if (model.min_unit == "0" || model.max_unit == "0" || model.min_unit == "0.0" || model.max_unit == "0.0") {
                ""
            } else {
                model.min_unit?.removeSuffix(".0") + " - " + model.max_unit?.removeSuffix(".0")
            }
        } else {
            ""
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun getItemList(): List<LabTrend> {
        return itemList
    }
}
