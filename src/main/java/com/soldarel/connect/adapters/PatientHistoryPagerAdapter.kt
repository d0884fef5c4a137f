package com.soldarel.connect.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldarel.connect.fragments.CertificateFragment
import com.soldarel.connect.fragments.InvoicesFragment
import com.soldarel.connect.fragments.PrescriptionsFragment
import com.soldarel.connect.fragments.RecordsFragment
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryInvoice
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.model.medicalHistory.HistoryData

/**
 * The tabs of a patient's history, in this order: prescriptions, records, invoices, certificates
 * (TAB_* are the indices callers select a tab by). Each page gets its list under "MODEL_LIST" and
 * filters it itself; the records page also gets hideAddFab under "tab_type" (true where the add
 * button must not be offered).
 */
class PatientHistoryPagerAdapter(
    fragmentManager: FragmentManager,
    private val medicalHistoryRecords: GetMedicalHistoryRecords,
    private val medicalHistoryInvoice: GetMedicalHistoryInvoice,
    private val hideAddFab: Boolean
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        val fragment: Fragment = when (position) {
            TAB_PRESCRIPTIONS -> {
                bundle.putParcelableArrayList("MODEL_LIST", medicalHistoryRecords.data ?: ArrayList())
                PrescriptionsFragment()
            }
            TAB_RECORDS -> {
                bundle.putParcelableArrayList("MODEL_LIST", medicalHistoryRecords.data ?: ArrayList())
                bundle.putBoolean("tab_type", hideAddFab)
                RecordsFragment()
            }
            TAB_INVOICES -> {
                bundle.putParcelableArrayList("MODEL_LIST", medicalHistoryInvoice.data ?: ArrayList())
                InvoicesFragment()
            }
            else -> {
                // Certificates may come in either list; CertificateFragment keeps only the
                // certificate record types.
                val certificates = ArrayList<HistoryData>()
                certificates.addAll(medicalHistoryRecords.data ?: ArrayList())
                certificates.addAll(medicalHistoryRecords.certificates ?: ArrayList())
                bundle.putParcelableArrayList("MODEL_LIST", certificates)
                CertificateFragment()
            }
        }
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int = TAB_TITLES.size

    override fun getPageTitle(position: Int): CharSequence = TAB_TITLES[position]

    companion object {
        const val TAB_PRESCRIPTIONS = 0
        const val TAB_RECORDS = 1
        const val TAB_INVOICES = 2
        const val TAB_CERTIFICATES = 3
        private val TAB_TITLES = arrayOf("Prescriptions", "Records", "Invoices", "Certificates")
    }
}
