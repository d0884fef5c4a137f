/*
 * Shows a list of Anthropometry readings for one measurement kind, chosen by the type string, with
 * the date, the value and its unit, and who recorded each reading. Only rows whose
 * recorded_by_role is parent, in any letter case, become clickable for edit and show a delete
 * button. Taps on those controls go to the listener as onEditClick and onDeleteClick with the
 * bound reading. Each bind resets the clickable state, the button and the recorder label first,
 * because holders are reused across rows.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.model.graph.Anthropometry
import com.soldarel.connect.util.AppAndroidUtils

class UploadGraphHeightWeightAdapter(
    private val anthropometryList: ArrayList<Anthropometry>,
    private val type: String,
    private val listener: OnUploadHeightWeightItemClickListener
) : RecyclerView.Adapter<UploadWeightHeightViewHolder>() {

    /**
     * This holds the same object as listener, and both click handlers below call it.
     */
    private val onListItemClickListener: OnUploadHeightWeightItemClickListener = listener

    /**
     * It matches a literal ".0" only when no digit follows, so "100.0" becomes "100" while "72.05"
     * stays unchanged.
     */
    private val trailingZero = Regex("\\.0(?!\\d)")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadWeightHeightViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_edit_anthropometry, parent, false)
        return UploadWeightHeightViewHolder(view)
    }

    override fun onBindViewHolder(holder: UploadWeightHeightViewHolder, position: Int) {
        val anthropometry = anthropometryList[position]
        // An empty or null capture_date shows "-". Any other value is shown as
        // AppAndroidUtils.getDateFromUTC returns it.
        holder.textViewRecordDate
            .text = if (!TextUtils.isEmpty(anthropometry.capture_date)) {
            AppAndroidUtils.getDateFromUTC(
                anthropometry.capture_date
            )
        } else {
            "-"
        }
        // Dropping a ".0" not followed by a digit turns a whole-number reading like "72.0" into "72 kg". Head
        // Circumference is printed as stored, without a unit. type must equal one of these labels
        // exactly.
        when (type) {
            "Height" -> holder.textViewUnit.text = if (anthropometry.height != null) {
                "${anthropometry.height?.replace(trailingZero, "")} cm"
            } else {
                "-"
            }
            "Weight" -> holder.textViewUnit.text = if (anthropometry.weight != null) {
                "${anthropometry.weight?.replace(trailingZero, "")} kg"
            } else {
                "-"
            }
            "Pulse" -> holder.textViewUnit.text = anthropometry.heart_rate
                ?.let { it.replace(trailingZero, "") + " min" } ?: "-"
            "Head Circumference" -> holder.textViewUnit.text = anthropometry.head_circumference?.let { it.toString() } ?: "-"
            "Respiratory Rate" -> holder.textViewUnit.text = anthropometry.respiratory_rate
                ?.let { it.replace(trailingZero, "") + " min" } ?: "-"
            "Oxygen Saturation" -> holder.textViewUnit.text = anthropometry.oxygen_saturation
                ?.let { it.replace(trailingZero, "") + " " } ?: "-"
            "Blood Pressure" -> holder.textViewUnit.text = anthropometry.blood_pressure
                ?.let { it.replace(trailingZero, "") + " mm/Hg" } ?: "-"
            "Temperature" -> holder.textViewUnit.text = anthropometry.temperature
                ?.let { it.replace(trailingZero, "") + " F" } ?: "-"
        }

        // These defaults are set before the role check so a reused holder never keeps the edit and
        // delete state of an earlier parent row.
        holder.layoutRow.isClickable = false
        holder.buttonDelete.visibility = View.INVISIBLE
        // An empty role leaves textViewRecordBy blank.
        holder.textViewRecordBy.text = ""
        if (!TextUtils.isEmpty(anthropometry.recorded_by_role)) {
            // The lowercase compare lets "Parent", "parent" or "PARENT" all enable editing and
            // deleting.
            if (anthropometry.recorded_by_role?.lowercase() == "parent") {
                holder.layoutRow.isClickable = true
                holder.buttonDelete.visibility = View.VISIBLE
            }
            // Only the exact "Parent" shows "By Self". Any other role is shown as it stands, so
            // "Doctor" shows "By Doctor".
            if (anthropometry.recorded_by_role == "Parent") {
                holder.textViewRecordBy.text = "By Self"
            } else {
                holder.textViewRecordBy.text = "By ${anthropometry.recorded_by_role}"
            }
        }
        holder.layoutRow.setOnClickListener {
            // The index is the position captured at bind time, and the list is read when the tap
            // happens, not when the listener is set.
            onListItemClickListener.onEditClick(anthropometryList[position])
        }
        // setOnClickListener makes the view clickable again, so this line has to come after it.
        // Without it every row would open the edit action; a null role gives false.
        holder.layoutRow.isClickable = anthropometry.recorded_by_role?.lowercase() == "parent"
        // The listener is attached on every row, but a button left INVISIBLE does not receive
        // taps, so only parent rows can trigger onDeleteClick.
        holder.buttonDelete.setOnClickListener {
            onListItemClickListener.onDeleteClick(anthropometryList[position])
        }
    }

    /**
     * The count comes from the same list that onBindViewHolder and the click handlers index.
     */
    override fun getItemCount(): Int {
        return anthropometryList.size
    }
}
