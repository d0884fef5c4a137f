/*
 * Shows doctors in a RecyclerView and narrows them by a case-insensitive text search on name or
 * specialization. The list given to the constructor is kept as the unfiltered source.
 * filterItemList builds a new list from that source and swaps it into doctorsList, which
 * onBindViewHolder and getItemCount read. Binding fills the name, type line, education line and
 * photo, and a tap on a row passes the bound doctor to the click listener.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.util.AppAndroidUtils
import androidx.recyclerview.widget.RecyclerView

class SearchDoctorListAdapter(
    var doctorsList: ArrayList<ChildDoctor>,
    val onListItemClickListener: OnListItemClickListener<ChildDoctor>
) :
    RecyclerView.Adapter<SearchDoctorViewHolder>() {

    // Unfiltered list that searches are run against
    private var mItemMainList: ArrayList<ChildDoctor> = ArrayList()
    private fun filterList(filteredNamesList: ArrayList<ChildDoctor>) {
        doctorsList = filteredNamesList
        // The whole data set is redrawn because the new list can differ from the old one in size
        // and order.
        notifyDataSetChanged()
    }

    init {
        // Only the reference is kept. Filtering replaces doctorsList with a new list and never
        // edits this one, so it still holds the full starting set.
        mItemMainList = doctorsList
    }

    fun filterItemList(text: String) {
        val filteredNamesList: ArrayList<ChildDoctor> = ArrayList<ChildDoctor>()

        for (item in mItemMainList) {
            // For example, the text "card" matches the specialization "Cardiology" because case is
            // ignored. A null name or specialization counts as no match. An empty text matches
            // every doctor that has a non-null name or specialization, since contains("") is true.
            if (item.doctor_name?.contains(text,true ) == true || item.specialization?.contains(text,true )== true) {

                filteredNamesList.add(item)
            }
        }

        // The new list is stored even when it is empty, so a search with no hits shows zero rows.
        filterList(filteredNamesList)

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchDoctorViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_search_doctor, parent, false)
        return SearchDoctorViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchDoctorViewHolder, position: Int) {

        val doctor = doctorsList[position]
        holder.textViewDoctorName.text =
            AppAndroidUtils.getDoctorNameWithDr(doctor.doctor_name, doctor.specialization)

        // A recycled holder still carries the last row's text. Without this reset, a doctor whose
        // branch sets no address would show someone else's.
        holder.textViewAddress.text = ""
        // Fixed titles for particular doctors instead of their specialization
        if(doctor.doctor_name =="Meera Kapoor") {
            holder.textViewDocType.text = "Wellness & Lifestyle Consultant"
            holder.textViewAddress.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
        }
        else if(doctor.doctor_name=="Anita R Joshi")
            holder.textViewDocType.text=  "Infertility Specialist"
        else if(doctor.doctor_name=="Priya Menon")
            holder.textViewDocType.text = "OBG Physiotherapist"
        else if(doctor.doctor_name =="Pathology") {
            holder.textViewDocType.text = "Pathologist"
        }
        else if(doctor.doctor_name =="Ravi K Rao") {
            holder.textViewDocType.text = "Orthopaedic Surgeon | Knee Specialist"
        }
        else if(doctor.doctor_name =="Sample Derma Centre") {
            holder.textViewDocType.text = "Dermatologist | Cosmetologist | Sexologist"
        }
        else if(doctor.doctor_name =="Neil Fernandes") {
            holder.textViewDocType.text = "Functional Medicine"
        }
        else if(doctor.doctor_name =="Rohan Mehta") {
            holder.textViewDocType.text = "Diabetes, Obesity and Sports Medicine"
        }
        else{
            // A null specialization becomes an empty string so that no stale text stays in the
            // view.
            holder.textViewDocType.text = doctor.specialization ?: ""
            // textViewAddress is cleared before the chain and set only here and in the first fixed-title branch.
            holder.textViewAddress.text =
                AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctor.education_ary)
        }
        // The female icon is the default. Only a gender equal to "male", ignoring case, switches
        // to the male icon, so a null or any other value keeps the female icon.
        var icon = R.drawable.icon_default_female_doctor

        if (doctor.doctor_gender.equals("male", ignoreCase = true)) {
            icon = R.drawable.icon_default_male_doctor
        }

        // A null or empty image URL loads the gender icon straight away. Otherwise the same icon
        // shows while the URL loads and again if the load fails.
        if (TextUtils.isEmpty(doctor.doctor_profile_img)) {
            Glide.with(holder.itemView.context).load(icon).into(holder.imageViewDocPic)
        } else {
            Glide.with(holder.itemView.context).load(doctor.doctor_profile_img)
                .apply(
                    RequestOptions().placeholder(icon).error(icon)
                ).into(holder.imageViewDocPic)
        }

        // The listener is set again on each bind so that it holds this row's doctor and not one
        // from a recycled row.
        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(doctor)
        }
    }

    override fun getItemCount(): Int {
        return doctorsList.size
    }

}
