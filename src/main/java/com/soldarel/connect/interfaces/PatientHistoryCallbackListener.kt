package com.soldarel.connect.interfaces

/** Tells the host that the patient-history view was used, with a value of type T. */
interface PatientHistoryCallbackListener<T> {
    fun onPatientHistoryViewClick(data: T)
}
