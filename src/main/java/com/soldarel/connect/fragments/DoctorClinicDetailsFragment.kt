/*
 * Shows one clinic's details for a chosen doctor and child, and starts booking of a morning or
 * evening time slot. The fragment copies its clinic, doctor, child, date, service id, booking type
 * and fee from the arguments in onViewCreated. onActivityCreated then fills the layout through
 * setUpDataWithView, so every field is set before any view is filled. Two parallel methods fill
 * the morning and evening sections from the clinic's consultation_time and current_status, each
 * inside its own try block. Tapping a Book Now label passes the stored values to
 * AppointmentTimeSlotActivity together with the chosen session name.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.activity.AppointmentTimeSlotActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.appointment.ConsultationTime
import com.soldarel.connect.model.appointment.DoctorCurrentStatus
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * Keeps everything it shows in private fields filled from the arguments; the two working-days
 * strings are the only fields computed while the views are filled.
 */
class DoctorClinicDetailsFragment : BaseFragment() {

    /**
     * Stays 0 when the arguments carry no clinic_service_id, because Bundle.getInt falls back to
     * 0.
     */
    private var clinicServiceId = 0
    private var workingDaysMorning = ""
    private var workingDaysEvening = ""
    /**
     * The model fields start as empty objects and are replaced in onViewCreated, so later code
     * sees a non-null object even when an argument is missing.
     */
    private var clinic = GetClinicListResponse()
    private var doctor = ChildDoctor()
    private var children = Children()
    /**
     * selectedDate, bookingType and serviceFee are passed unchanged to the time slot screen; an
     * absent argument becomes an empty string.
     */
    private var selectedDate = ""
    private var bookingType = ""
    private var serviceFee = ""
    /**
     * Runs after onCreateView and before onActivityCreated, which is why the arguments are copied
     * here rather than where the views are filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each missing parcelable falls back to a default-constructed model instead of null.
        clinic = arguments?.getParcelable<GetClinicListResponse>("clinic") ?: GetClinicListResponse()
        doctor = arguments?.getParcelable<ChildDoctor>("child_doctor") ?: ChildDoctor()
        children = arguments?.getParcelable<Children>("selected_child") ?: Children()
        selectedDate = arguments?.getString("selected_date") ?: ""
        clinicServiceId = arguments?.getInt("clinic_service_id") ?: 0
        bookingType = arguments?.getString("booking_type").orEmpty()
        serviceFee = arguments?.getString("service_fee").orEmpty()

    }
    /**
     * Only inflates the layout; filling it waits for onActivityCreated, when requireView() is
     * available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doctor_clinic_details, container, false)
    }

    /**
     * setUpDataWithView needs both the inflated view and the copied arguments, and both exist by
     * this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // Stores the selected child's name and id in shared preferences as soon as the screen is
        // filled, using empty strings when they are absent.
        SharedPreferenceManager.setSelectedChildName(children?.name.orEmpty(), children?.id.orEmpty())
        // A null or empty logo falls to the else branch, where the soldarelConnect flavor leaves
        // the image view as the layout defines it.
        if (!clinic!!.logo.isNullOrEmpty()) {
            Glide.with(this).load(clinic!!.logo).into(requireView().findViewById<CircleImageView>(R.id.imageViewClinicPic))
        } else {
            // Without a clinic logo, show the app icon except in the soldarelConnect flavor
            if (BuildConfig.FLAVOR != "soldarelConnect") {
                Glide.with(this).load(R.drawable.app_icon).into(requireView().findViewById<CircleImageView>(R.id.imageViewClinicPic))
            }
        }
        // Each view is looked up by id every time, and the safe call skips any id the layout does
        // not contain.
        requireView().findViewById<TextView>(R.id.textViewClinicName)?.setText(clinic!!.name)
        requireView().findViewById<TextView>(R.id.clinicLandline)?.setText(clinic!!.landline)
        requireView().findViewById<TextView>(R.id.clinicMobile)?.setText(clinic!!.mobile)


        // Morning must run before evening: the morning method may show layoutBothSlot, and the
        // evening method hides it again only when the evening session is active. Both methods get
        // the clinic's consultation_time and current_status, or new defaults when those are null.
        clinicDataSetForMorning(clinic!!.consultation_time ?: ConsultationTime(), clinic!!.current_status ?: DoctorCurrentStatus())
        clinicDataSetForEvening(clinic!!.consultation_time ?: ConsultationTime(), clinic!!.current_status ?: DoctorCurrentStatus())
        // When isNetWorkAvailable returns false, the tap only hides the keyboard.
        requireView().findViewById<TextView>(R.id.textViewBookNowMorningSlot)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(requireActivity())
            if (AppAndroidUtils.isNetWorkAvailable()) {
                openTimeSlotActivity("Morning")
            }
        }

        requireView().findViewById<TextView>(R.id.textViewBookNowEveningSlot)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(requireActivity())
            if (AppAndroidUtils.isNetWorkAvailable()) {
                openTimeSlotActivity("Evening")
            }
        }
    }

    /**
     * schedule is "Morning" or "Evening" from the two tap handlers; null child and clinic ids and
     * names become empty strings, and "service" and false are fixed arguments.
     */
    private fun openTimeSlotActivity(schedule: String) {
        try {
            startActivity(
                AppointmentTimeSlotActivity.getIntent(requireActivity(), doctor, children?.id ?: "",
                    children?.name ?: "", selectedDate, clinic?.id ?: "", "service", serviceFee, schedule, clinic?.name ?: "",
                    false, clinic, clinicServiceId, bookingType)
            )
        } catch (e: Exception) {
            // A failure to build or start the intent is only printed, so the user stays on this
            // screen.
            e.printStackTrace()
        }
    }

    /**
     * Fills the morning session: its time range, either the Book Now label or the unavailability
     * message, the ETA line, which slot layout is visible, and the morning working days. An
     * exception at any step skips the rest of the morning section but not the evening one.
     */
    private fun clinicDataSetForMorning(consultationTime: ConsultationTime, currentStatus: DoctorCurrentStatus) {
        try {
            // When is_active_morning is null or true, the times come from clinic.consultation_time
            // directly; otherwise they come from the consultationTime parameter, which
            // setUpDataWithView fills from that same object or a default.
            requireView().findViewById<TextView>(R.id.textViewMorningClinicTime)?.text = if (clinic?.consultation_time?.is_active_morning != false) AppAndroidUtils.getStartAndEndTime(clinic?.consultation_time?.morning_start_time, clinic?.consultation_time?.morning_end_time) else AppAndroidUtils.getStartAndEndTime(consultationTime.morning_start_time, consultationTime.morning_end_time)
            // A null availability flag counts as available, because only an explicit false fails
            // this check.
            if (clinic?.current_status?.is_available_in_morning != false) {
                requireView().findViewById<TextView>(R.id.textViewBookNowMorningSlot)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails1)?.visibility = View.GONE


            } else {
                // INVISIBLE rather than GONE keeps the label's space in the row while it is
                // hidden.
                requireView().findViewById<TextView>(R.id.textViewBookNowMorningSlot)?.visibility = View.INVISIBLE
                val str = currentStatus.morning_availibility_msg.orEmpty()
                // The message is cut at its first dot only, into at most two parts; for example,
                // "Doctor on leave. Back on Monday" gives "Doctor on leave" and " Back on Monday",
                // the second keeping its leading space.
                val arrayList: List<String> = str.split(".", limit = 2)

                // A message with no dot, including an empty one, yields a single part and takes
                // the next branch, where it is shown whole.
                if (arrayList.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails1)?.visibility = View.GONE
                } else if (arrayList.size == 1) {
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails)?.apply {
                        visibility = View.VISIBLE
                        text = str
                    }
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails1)?.visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails)?.apply {
                        visibility = View.VISIBLE
                        text = arrayList[0]
                    }

                    // A message whose only dot is at its end, such as "Closed.", leaves an empty
                    // second part, so only the first line is shown.
                    if (TextUtils.isEmpty(arrayList[1])) {
                        requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails1)?.visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewMorningClinicDetails1)?.apply {
                            visibility = View.VISIBLE
                            text = arrayList[1]
                        }
                    }

                }
            }
            // TextUtils.isEmpty treats a null ETA like an empty one and hides the line.
            if (TextUtils.isEmpty(clinic?.current_status?.morning_eta)) {
                requireView().findViewById<TextView>(R.id.textViewMorningClinicNextTime)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewMorningClinicNextTime)?.visibility = View.VISIBLE
                // The waiting count is total minus completed, and 0 when either value is null; for
                // example, 12 total and 9 completed gives 3.
                val count = if (clinic?.current_status?.morning_total_appointment != null && clinic?.current_status?.morning_completed_appointment != null) {
                    clinic?.current_status?.morning_total_appointment?.minus(clinic?.current_status?.morning_completed_appointment!!) ?: 0
                } else 0
                // Only a positive count adds a suffix such as "(3 patients waiting)"; zero or a
                // negative difference shows the converted ETA alone.
                if (count > 0) {
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicNextTime)?.text = "${AppAndroidUtils.convertDateInToHHMMA(clinic?.current_status?.morning_eta)} ($count patients waiting)"
                } else {
                    requireView().findViewById<TextView>(R.id.textViewMorningClinicNextTime)?.text = AppAndroidUtils.convertDateInToHHMMA(clinic?.current_status?.morning_eta)
                }
            }

            // Only an explicit true shows the morning layout and hides layoutBothSlot; null or
            // false hides just the morning layout.
            if (clinic?.consultation_time?.is_active_morning != null && clinic?.consultation_time?.is_active_morning == true) {
                requireView().findViewById<LinearLayout>(R.id.layoutMorningSlot)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layoutBothSlot)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutMorningSlot)?.visibility = View.GONE
            }
            // Both sessions explicitly false is the only case that shows layoutBothSlot here; if
            // either flag is null, this block is skipped and layoutBothSlot keeps its previous
            // visibility.
            if (clinic?.consultation_time?.is_active_morning == false && clinic?.consultation_time?.is_active_evening == false) {
                requireView().findViewById<LinearLayout>(R.id.layoutMorningSlot)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layoutEveningSlot)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layoutBothSlot)?.visibility = View.VISIBLE
            }

            // The false flag selects the morning working days from clinic_working_day; an empty
            // result hides the whole row.
            workingDaysMorning = AppAndroidUtils.getClinicWorkingDays(clinic?.clinic_working_day ?: ArrayList(), false)
            if (workingDaysMorning.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llWorkingDaysSlotMorning)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewWorkingDaysMorning)?.text = workingDaysMorning
                requireView().findViewById<LinearLayout>(R.id.llWorkingDaysSlotMorning)?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors the morning method for the evening fields and views, with one difference: it never
     * shows layoutBothSlot, so the case where both sessions are off depends on the morning method
     * having run first.
     */
    private fun clinicDataSetForEvening(consultationTime: ConsultationTime, currentStatus: DoctorCurrentStatus) {
        try {
            // Uses the same choice of time source as the morning section, keyed on
            // is_active_evening.
            requireView().findViewById<TextView>(R.id.textViewEveningClinicTime)?.text = if (clinic?.consultation_time?.is_active_evening != false) AppAndroidUtils.getStartAndEndTime(clinic?.consultation_time?.evening_start_time, clinic?.consultation_time?.evening_end_time) else AppAndroidUtils.getStartAndEndTime(consultationTime.evening_start_time, consultationTime.evening_end_time)
            // As in the morning, a null availability flag counts as available.
            if (clinic?.current_status?.is_available_in_evening != false) {
                requireView().findViewById<TextView>(R.id.textViewBookNowEveningSlot)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails1)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewBookNowEveningSlot)?.visibility = View.INVISIBLE
                val str = currentStatus.evening_availibility_msg.orEmpty()
                // The evening message is split at its first dot into at most two lines, in the
                // same way as the morning one.
                val arrayList: List<String> = str.split(".", limit = 2)

                if (arrayList.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails1)?.visibility = View.GONE
                } else if (arrayList.size == 1) {
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails)?.apply {
                        visibility = View.VISIBLE
                        text = str
                    }
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails1)?.visibility = View.GONE

                } else {
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails)?.apply {
                        visibility = View.VISIBLE
                        text = arrayList[0]
                    }
                    // An empty second part, from a message whose only dot is at its end, keeps the
                    // second line hidden.
                    if (TextUtils.isEmpty(arrayList[1])) {
                        requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails1)?.visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewEveningClinicDetails1)?.apply {
                            visibility = View.VISIBLE
                            text = arrayList[1]
                        }
                    }
                }
            }

            // The evening ETA line follows the same rules as the morning one, using the evening
            // totals.
            if (TextUtils.isEmpty(clinic?.current_status?.evening_eta)) {
                requireView().findViewById<TextView>(R.id.textViewEveningClinicNextTime)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewEveningClinicNextTime)?.visibility = View.VISIBLE
                // For example, 5 total and 5 completed gives 0, so the evening line shows only the
                // ETA.
                val count = if (clinic?.current_status?.evening_total_appointment != null && clinic?.current_status?.evening_completed_appointment != null) {
                    clinic?.current_status?.evening_total_appointment?.minus(clinic?.current_status?.evening_completed_appointment!!) ?: 0
                } else 0
                if (count > 0) {
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicNextTime)?.text = "${AppAndroidUtils.convertDateInToHHMMA(clinic?.current_status?.evening_eta)} ($count patients waiting)"
                } else {
                    requireView().findViewById<TextView>(R.id.textViewEveningClinicNextTime)?.text = AppAndroidUtils.convertDateInToHHMMA(clinic?.current_status?.evening_eta)
                }
            }

            // An explicitly active evening shows its layout and hides layoutBothSlot; a null or
            // false flag only hides the evening layout.
            if (clinic?.consultation_time?.is_active_evening != null && clinic?.consultation_time?.is_active_evening == true) {
                requireView().findViewById<LinearLayout>(R.id.layoutEveningSlot)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layoutBothSlot)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutEveningSlot)?.visibility = View.GONE
            }

            // The true flag selects the evening working days; an empty string hides the evening
            // row.
            workingDaysEvening = AppAndroidUtils.getClinicWorkingDays(clinic?.clinic_working_day ?: ArrayList(), true)
            if (workingDaysEvening.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llWorkingDaysSlotEvening)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewWorkingDaysEvening)?.text = workingDaysEvening
                requireView().findViewById<LinearLayout>(R.id.llWorkingDaysSlotEvening)?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // As in the morning section, a failure is only printed, and the remaining evening
            // views keep their previous state.
            e.printStackTrace()
        }
    }

}
