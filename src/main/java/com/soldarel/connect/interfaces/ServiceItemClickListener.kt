package com.soldarel.connect.interfaces

import com.soldarel.connect.model.clinic.ClinicsServices

/** A tap on a clinic service row. */
interface ServiceItemClickListener {
    fun onItemClickListener(clinicsServices: ClinicsServices)
}
