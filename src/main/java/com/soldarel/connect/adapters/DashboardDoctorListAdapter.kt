/*
 * Shows the dashboard's doctor cards, each with a "Book an appointment with" label, the doctor's
 * display name, a specialty line, a degree line and a picture, and reports taps with the whole
 * ChildDoctor item. For a fixed set of doctor names, the specialty and degree lines use hard-coded
 * text; every other doctor gets its specialization and its education list joined by a utility. The
 * picture is the doctor's profile URL when present, with a gender-based default icon as
 * placeholder and error image, or as the only image when there is no URL.
 */
package com.soldarel.connect.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.util.AppAndroidUtils

class DashboardDoctorListAdapter(
    private val doctorsList: List<ChildDoctor>,
    private val mListener: OnDoctorCardClickListener
) : RecyclerView.Adapter<DoctorListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard_doctor, parent, false)
        return DoctorListViewHolder(view)
    }

    override fun onBindViewHolder(holder: DoctorListViewHolder, position: Int) {
        // The item is captured once, so the click listener below reports the item bound at this
        // moment.
        val doctorListData = doctorsList[position]

        if (doctorListData.doctor_name.isNullOrEmpty() && "flavorAlpha" == "flavorBeta") {
            holder.textViewDoctorName.text = "Add your next doctor"
            holder.textViewDoctorName.textSize = 18f
            holder.imageViewDocPic.setPadding(50, 50, 50, 50)
            holder.imageViewDocPic.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.icon_add_full
                )
            )
            holder.textViewLabel.text = ""

        } else {
            holder.textViewLabel.text = "Book an appointment with"

            if ("flavorAlpha" == "flavorGamma") {
                holder.textViewDoctorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            }
            // The display name comes from AppAndroidUtils, which is given both the name and the
            // specialization.
            holder.textViewDoctorName.text =
                AppAndroidUtils.getDoctorNameWithDr(doctorListData.doctor_name, doctorListData.specialization)

            // Matching uses the exact raw doctor_name string, so any difference in spelling,
            // spacing or case sends the doctor to the generic else branch.
            when (doctorListData.doctor_name) {
                "Pathology" -> {
                    // Each branch sets both lines, even to an empty string, so a reused holder
                    // never keeps the previous doctor's text.
                    holder.textViewDocType.text = "Pathologist"
                    holder.textViewDocDegree.text = ""
                }

                "Skin Centre Example" -> {
                    holder.textViewDocType.text = "Dermatologist | Cosmetologist | Sexologist"
                    holder.textViewDocDegree.text = ""
                }

                "Eva Marsh" -> {
                    holder.textViewDocType.text = "Wellness & Lifestyle Consultant"
                    holder.textViewDocDegree.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
                }

                "Cora Pell" -> {
                    holder.textViewDocType.text = "Obstetrician & Gynecologist"
                    holder.textViewDocDegree.text = "MBBS, DGO"
                }

                "Kurt Lane Moss" -> {
                    holder.textViewDocType.text = "General Physician"
                    holder.textViewDocDegree.text = "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
                }

                "Pia T Crane" -> {
                    holder.textViewDocType.text = "Infertility Specialist"
                    holder.textViewDocDegree.text = "MBBS, DGO, FAGE"
                }

                "Finn Orr" -> {
                    holder.textViewDocType.text = "Orthopaedic Surgeon | Knee Specialist"
                    holder.textViewDocDegree.text = "MBBS, DNB"
                }

                "Max Reed" -> {
                    holder.textViewDocType.text = "Paediatrician"
                    holder.textViewDocDegree.text = "MBBS, DCH, MRCPCH, PGDPN"
                }
                "Dana Holt" -> {
                    holder.textViewDocType.text = "Diabetes, Obesity and Sports Medicine"
                    holder.textViewDocDegree.text = ""
                }

                "Otto Crane" -> {
                    holder.textViewDocType.text = "Paediatrician"
                    holder.textViewDocDegree.text = "MBBS, DCH, FIAMS"
                }

                "Ned Van Pool" -> {
                    holder.textViewDocType.text = "Functional Medicine"
                    holder.textViewDocDegree.text = "MBBS"
                }

                "Ivy Stone" -> {
                    holder.textViewDocType.text = "OBG Physiotherapist"
                    holder.textViewDocDegree.text = "BPT, MPT (OBG), MIAP"
                }

                "Gil Dunn" -> {
                    holder.textViewDocType.text = "General Physician"
                    holder.textViewDocDegree.text = "MBBS, Diploma in Diabetes Mellitus"
                }

                "Jon Fields" -> {
                    holder.textViewDocType.text = "Paediatrician"
                    holder.textViewDocDegree.text = "MBBS, MRCPCH, DCH (UK)"
                }

                "Bert Lomax" -> {
                    holder.textViewDocType.text = "Internal Medicine"
                    holder.textViewDocDegree.text = "MBBS, FCCCM, MRCP, PGP"
                }

                "Hal Brook" -> {
                    holder.textViewDocType.text = "Internal Medicine"
                    holder.textViewDocDegree.text = "MBBS, MD, FRCP Edin"
                }

                "Aron Vell" -> {
                    holder.textViewDocType.text = "Orthipaedic and Spine Surgeon"
                    holder.textViewDocDegree.text = "MBBS, MS, DNB, MNAMS, FISS Korea"
                }

                "Leo Frost" -> {
                    holder.textViewDocType.text = "Psychiatrist"
                    holder.textViewDocDegree.text = "D.N.B. (Psych.), D.P.M., MNAMS"
                }

                "Quinn Hart" -> {
                    holder.textViewDocType.text = "Ophthalmologist"
                    holder.textViewDocDegree.text = "MBBS, DRCOphth (UK)"
                }

                else -> {
                    // A null specialization becomes an empty line rather than leaving the old text
                    // in place.
                    holder.textViewDocType.text = doctorListData.specialization ?: ""
                    // The degree line is the education_ary entries joined by AppAndroidUtils into
                    // one comma-separated string.
                    holder.textViewDocDegree.text =
                        AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctorListData.education_ary)
                }
            }

            // Only a gender equal to "male" ignoring case, such as "Male" or "MALE", picks the
            // male icon; null, empty or any other value picks the female icon.
            val imgId = if (doctorListData.doctor_gender.equals("male", true)) {
                R.drawable.icon_default_male_doctor
            } else {
                R.drawable.icon_default_female_doctor
            }

            // With no profile URL, the default icon is loaded straight from resources and no
            // remote image is requested.
            if (doctorListData.doctor_profile_img.isNullOrEmpty()) {
                Glide.with(holder.itemView.context).load(imgId).into(holder.imageViewDocPic)
            } else {
                // The same gender-based icon shows while the URL loads and replaces it if the load
                // fails.
                Glide.with(holder.itemView.context).load(doctorListData.doctor_profile_img)
                    .apply(RequestOptions().placeholder(imgId).error(imgId))
                    .into(holder.imageViewDocPic)
            }
        }

        // The listener receives the ChildDoctor itself rather than its position.
        holder.itemView.setOnClickListener {
            mListener.onItemClickListener(doctorListData)
        }
    }

    override fun getItemCount(): Int {
        return doctorsList.size
    }
}
