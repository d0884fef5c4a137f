/*
 * Shows one clinic for a doctor, with its logo, name, address, consultation fees and other active
 * doctors, and sends each tap to booking, tele or video consultation, chat, map or the clinic
 * profile. onCreate stores the wait dialog and the host activity. onViewCreated copies the
 * arguments into the clinic, doctor, children, headerDate and otherDoctors fields.
 * onActivityCreated then runs setUpDataWithView, which reads those fields, so it needs the
 * arguments already loaded. Tapping another doctor builds a ChildDoctor and passes it back to the
 * host through the SimpleCallbackListener field.
 */
package com.soldarel.connect.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.activity.AppointmentTimeSlotActivity
import com.soldarel.connect.activity.BookAnAppointmentActivity
import com.soldarel.connect.activity.BuyOnlineConsultationActivity
import com.soldarel.connect.activity.ClinicProfileActivity
import com.soldarel.connect.activity.DoctorWithClinicListActivity
import com.soldarel.connect.adapters.ClinicDoctorsListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.interfaces.SimpleCallbackListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.OtherDoctor
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppWaitDialog
import de.hdodenhof.circleimageview.CircleImageView
import pub.devrel.easypermissions.EasyPermissions
import java.util.Objects

class DoctorWithClinicsFragment : BaseFragment() , OnListItemClickListener<Any?> {

    /**
     * The adapter reports a position, and it arrives here as a boxed number that is forwarded to
     * the Int overload. This overload has no try, so a null or non-number model throws out of it.
     */
    override fun onListItemClick(model: Any?) {
        onListItemClick((model as Number).toInt())
    }

    //global variable
    private var clinic: GetClinicListResponse = GetClinicListResponse()
    /**
     * The clinic's own doctor. It is passed on to the profile, booking, tele-consultation,
     * time-slot and chat screens, and onListItemClick never replaces it.
     */
    private var doctor: ChildDoctor = ChildDoctor()
    private var children: Children = Children()
    private var listener: SimpleCallbackListener<ChildDoctor?>? = null
    private var mAppWaitDialog: AppWaitDialog? = null
    /**
     * The doctors from the MODEL_LIST argument. Only the active ones are shown, in a horizontal
     * list.
     */
    private var otherDoctors: ArrayList<OtherDoctor?>? = ArrayList()
    /**
     * The date chosen on the calling screen, passed through unchanged to booking,
     * tele-consultation and time-slot screens.
     */
    private var headerDate: String = ""

    /**
     * Set in onCreate by casting requireActivity(), so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private lateinit var mActivity: DoctorWithClinicListActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAppWaitDialog = AppWaitDialog(requireActivity())
        mActivity = requireActivity() as DoctorWithClinicListActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each missing argument falls back to an empty model or an empty string, so later reads of
        // these fields never hit an uninitialised value.
        if (arguments != null) {
            clinic = arguments?.getParcelable("clinic") ?: GetClinicListResponse()

            doctor = arguments?.getParcelable("child_doctor") ?: ChildDoctor()

            children = arguments?.getParcelable("selected_child") ?: Children()

            headerDate = arguments?.getString("selected_date") ?: ""

            otherDoctors = arguments?.getParcelableArrayList("MODEL_LIST") ?: arrayListOf()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doctor_with_clinics, container, false)
    }

    /**
     * This runs after onViewCreated, so the argument fields are filled before the views are bound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    /**
     * The whole body sits in one try, so an exception at any step skips every later step,
     * including the fee rows and the remaining click listeners, and is only printed.
     */
    private fun setUpDataWithView() {
        try {
            if (!clinic?.logo.isNullOrEmpty()) {
                Glide.with(this)
                    .load(clinic?.logo)
                    .into(requireView().findViewById<CircleImageView>(R.id.imageViewClinicPic))
            } else {
                // With no logo, every flavour except SOLDAREL_CONNECT loads the app icon.
                // SOLDAREL_CONNECT keeps the layout's image.
                if (BuildConfig.NAME != BuildConfig.SOLDAREL_CONNECT) {
                    Glide.with(this)
                        .load(R.drawable.app_icon)
                        .into(requireView().findViewById<CircleImageView>(R.id.imageViewClinicPic))
                }
            }

            if(BuildConfig.NAME == BuildConfig.HEALTH_AVENUE) {
                val label = requireView().findViewById<TextView>(R.id.label)
                label?.text = "Other services at the centre"
            }

            if (activity is DoctorWithClinicListActivity) {
                // The listener is set only when the host is the list activity. Otherwise it stays
                // null, and onListItemClick's setData call is skipped by the safe call.
                listener = activity as SimpleCallbackListener<ChildDoctor?>?
            }

            requireView().findViewById<TextView>(R.id.textViewClinicName)?.text = clinic?.name
            requireView().findViewById<TextView>(R.id.textViewLocation)?.text = AppAndroidUtils.getClinicAddress(clinic)

            // OR-ing the flag underlines the name while keeping any paint flags already set.
            requireView().findViewById<TextView>(R.id.textViewClinicName)?.paintFlags = requireView().findViewById<TextView>(R.id.textViewClinicName).paintFlags or Paint.UNDERLINE_TEXT_FLAG

            requireView().findViewById<TextView>(R.id.textViewClinicName)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    AppAndroidUtils.hideKeyboard(activity as Activity)
                    startActivity(ClinicProfileActivity.getIntent(context,clinic, doctor))
                    AppAndroidUtils.startFwdAnimation(activity as Activity)
                }

            })

            // An empty or absent list hides the section. Otherwise only doctors with is_active ==
            // true are shown, so three doctors with two active give an adapter of two items.
            if (otherDoctors.isNullOrEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.layoutOtherDoctors)?.visibility = View.GONE
            } else if (otherDoctors.isNullOrEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.layoutOtherDoctors)?.visibility = View.GONE
            } else {
                val list: MutableList<OtherDoctor> = otherDoctors?.filter { it?.is_active == true }?.toMutableList() as MutableList<OtherDoctor>? ?: mutableListOf()
                // Generic types are erased, so this cast always succeeds, and the adapter's Int
                // callbacks reach onListItemClick(Any?) as boxed values.
                val listener = this as OnListItemClickListener<Int>
                requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                val mAdapter = ClinicDoctorsListAdapter(list, requireActivity(), listener)
                requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.setAdapter(mAdapter)
                requireView().findViewById<RelativeLayout>(R.id.layoutOtherDoctors)?.visibility = View.VISIBLE
            }
            // This decides which fee rows are visible before the click listeners below are
            // attached.
            updateConsultationCharges()

            // This reads the address text set above; an empty address hides the whole location
            // row.
            if (requireView().findViewById<TextView>(R.id.textViewLocation)?.text.toString().isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rlLocation)?.visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlLocation)?.visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.textViewAskQuery)?.setOnClickListener {
                openMessageActivity()
            }

            requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (AppAndroidUtils.isNetWorkAvailable()) {
                        // The fee from current_status wins, and the doctor_info fee is only the
                        // fallback. If neither is above zero, or there is no network, the tap does
                        // nothing.
                        if (clinic?.current_status?.tele_consultation_fee != null && clinic?.current_status?.tele_consultation_fee!! > 0.0) {
                            buyTeleConsultation()
                        } else if (clinic?.doctor_info?.tele_consultation_fee != null && clinic?.doctor_info?.tele_consultation_fee!! > 0) {
                            buyTeleConsultation()
                        }
                    }
                }
            })

            requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.setOnClickListener {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    // The same precedence as tele-consultation. The chosen fee is sent to the
                    // time-slot screen as its toString text, with "Morning" and "ONLINE" fixed.
                    if (clinic?.current_status?.video_consultation_fee != null && clinic?.current_status?.video_consultation_fee!! > 0) {
                        openTimeSlotActivity("Morning", "ONLINE", clinic?.current_status?.video_consultation_fee.toString())
                    } else if (clinic?.doctor_info?.video_consultation_fee != null && clinic?.doctor_info?.video_consultation_fee!! > 0) {
                        openTimeSlotActivity("Morning", "ONLINE", clinic?.doctor_info?.video_consultation_fee.toString())
                    }
                }
            }

            requireView().findViewById<ImageView>(R.id.imageViewLocation)?.setOnClickListener {
                AppAndroidUtils.hideKeyboard(requireActivity())
                openGoogleMap()
            }

            // Booking gets the clinic's own doctor, the selected child, the clinic and the header
            // date.
            requireView().findViewById<RelativeLayout>(R.id.rlBookAnAppointment)?.setOnClickListener {
                AppAndroidUtils.hideKeyboard(requireActivity())
                startActivity(BookAnAppointmentActivity.getIntent(requireActivity(), doctor, children, clinic, headerDate))
            }

            if(BuildConfig.NAME == BuildConfig.DR_RITESHS_CLINIC) {
                requireView().findViewById<TextView>(R.id.textViewVideoConsultationLink)?.text = "Book E-Consultation"
            }

            if(BuildConfig.NAME == BuildConfig.TWACHA) {
                // This compares the name shown at the top, which was set from clinic.name, against
                // a fixed title. On a match, booking is hidden and the emergency label is renamed.
                if(requireView().findViewById<TextView>(R.id.textViewClinicName).text == "Online Consult Twacha Dermatology") {
                    requireView().findViewById<RelativeLayout>(R.id.rlBookAnAppointment).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewBookEmergencyCall)?.text = "Book Phone Consultation"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //**********OPEN GOOGLE MAP FOR CLINIC LOCATION*********
    private fun openGoogleMap() {
        // The query is built from the address as displayed, with Uri.encode escaping it, so "12
        // Main St" becomes "12%20Main%20St". Nothing here catches the exception thrown when no app
        // can handle the view intent.
        val mapUrl = "http://maps.google.co.in/maps?q=" + Uri.encode(requireView().findViewById<TextView>(R.id.textViewLocation)?.text.toString())
        val trackingIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl))
        startActivity(trackingIntent)
    }

    private fun buyTeleConsultation() {
        try {
            startActivity(
                BuyOnlineConsultationActivity.getIntent(
                    requireActivity(),
                    clinic, doctor, children, "Tele-consultation", headerDate)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets the visibility and amount of the ask-query, appointment, tele and video rows from the
     * clinic's current_status, doctor_info and timing flags.
     */
    private fun updateConsultationCharges() {
        try {
            // Only an explicit false shows the ask-query link; true or null hides it.
            if (clinic?.current_status?.block_ask_question == false)
                requireView().findViewById<TextView>(R.id.textViewAskQuery)?.visibility = View.VISIBLE
            else
                requireView().findViewById<TextView>(R.id.textViewAskQuery)?.visibility = View.GONE

            // Elvis binds tighter than ">", so a null minimum counts as 0 and shows nothing.
            // "%.0f" rounds, so 149.6 is shown as the rupee hint followed by "150". Otherwise the
            // layout's own amount text stays.
            if (clinic?.pay_now == true && clinic?.minimum_amt_to_pay_before_appt ?: 0.0f > 0) {
                requireView().findViewById<TextView>(R.id.textViewBookAppointmentAmount)?.let {
                    it.text = getString(R.string.hint_rupee).plus(
                        String.format("%.0f", clinic?.minimum_amt_to_pay_before_appt))
                }
            }

            // Each clause needs both flags non-null, so the row can show only when both are set
            // and at least one is true. Evening true with morning null hides it.
            if (clinic?.consultation_time?.is_active_evening == true && clinic?.consultation_time?.is_active_morning == true || clinic?.consultation_time?.is_active_evening == false && clinic?.consultation_time?.is_active_morning == true || clinic?.consultation_time?.is_active_evening == true && clinic?.consultation_time?.is_active_morning == false) {
                // The blocking flag must be exactly false; a null value hides the row just like
                // true does.
                if (clinic?.current_status?.block_tele_consultation == false) {
                    if (clinic?.current_status?.tele_consultation_fee != null && clinic?.current_status?.tele_consultation_fee!! > 0.0) {
                        // The fee is appended with its default string form after the rupee hint,
                        // unlike the rounded appointment amount above.
                        requireView().findViewById<TextView>(R.id.textViewTeleConsultationAmount)?.let { it.text = getString(R.string.hint_rupee).plus(clinic?.current_status?.tele_consultation_fee) }
                        requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.visibility = View.VISIBLE
                    } else if (clinic?.doctor_info?.tele_consultation_fee != null && clinic?.doctor_info?.tele_consultation_fee!! > 0) {
                        requireView().findViewById<TextView>(R.id.textViewTeleConsultationAmount)?.let { it.text = getString(R.string.hint_rupee).plus(clinic?.doctor_info?.tele_consultation_fee) }
                        requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.visibility = View.GONE
                }
            } else{
                requireView().findViewById<RelativeLayout>(R.id.rlTeleConsult)?.visibility = View.GONE
            }

            // The same both-flags-known, at-least-one-true rule, here applied to the video
            // consultation timings.
            if (clinic?.video_consultation_time?.is_active_evening == true && clinic?.video_consultation_time?.is_active_morning == true || clinic?.video_consultation_time?.is_active_evening == false && clinic?.video_consultation_time?.is_active_morning == true || clinic?.video_consultation_time?.is_active_evening == true && clinic?.video_consultation_time?.is_active_morning == false) {
                if (clinic?.current_status?.block_video_consultation == false) {
                    if (clinic?.current_status?.video_consultation_fee != null && clinic?.current_status?.video_consultation_fee!! > 0) {
                        requireView().findViewById<TextView>(R.id.textViewVideoConsultationAmount)?.let { it.text = getString(R.string.hint_rupee).plus(clinic?.current_status?.video_consultation_fee) }
                        requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.visibility = View.VISIBLE
                    } else if (clinic?.doctor_info?.video_consultation_fee != null && clinic?.doctor_info?.video_consultation_fee!! > 0) {
                        requireView().findViewById<TextView>(R.id.textViewVideoConsultationAmount)?.let { it.text = getString(R.string.hint_rupee).plus(clinic?.doctor_info?.video_consultation_fee) }
                        requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.visibility = View.GONE
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.visibility = View.GONE
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlVideoConsult)?.visibility = View.GONE
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //****ASK QUERY(OPEN MESSAGE ACTIVITY)****
    private fun openMessageActivity() {
        try {
            // A doctor already stored locally with a non-empty uid opens chat directly. Otherwise
            // the doctor id goes to the Firebase helper with the "action_chat" action and the wait
            // dialog made in onCreate.
            val user =  RealmHelper.getInstance().getUserById(doctor?.doctor_id)
            if (Objects.nonNull(user) && !user?.uid.isNullOrEmpty()) {
                FirebaseUserHelper.openChatActivity(mActivity as AppCompatActivity, user?.uid)
            } else {
                FirebaseUserHelper.getUserFromFirebaseCallAndChat(
                    mActivity as AppCompatActivity,
                    "action_chat",
                    doctor?.doctor_id,
                    "",
                     0,
                    mAppWaitDialog
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Results are forwarded to EasyPermissions so it can dispatch them for this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun openTimeSlotActivity(value: String, typeOfClinic: String, videoFee:String) {
        try {
            // Missing child or clinic ids and names are sent as "". The flag is false and a fresh
            // empty clinic response goes in the final slot.
            startActivity(
                AppointmentTimeSlotActivity.getIntent(requireActivity(),doctor,children?.id ?: "",children?.name ?: "",
                    headerDate, clinic?.id ?: "",typeOfClinic,videoFee,value,clinic?.name ?: "",false,GetClinicListResponse()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Position is looked up in the active other doctors, the list the adapter shows. An index
     * outside that list throws, the catch swallows it, and setData is never called. The local
     * doctor shadows the field, so the field keeps the clinic's own doctor.
     */
    fun onListItemClick(position: Int) {
        try {
            val doctor = ChildDoctor()
            // The adapter's list comes from the MODEL_LIST argument, but this index is taken over
            // clinic.other_doctors. The right doctor is picked only when both hold the same active
            // doctors in the same order.
            val otherDoctor = clinic?.other_doctors?.filter { it?.is_active == true }?.get(position)
            // A doctor with no resource gets an empty id, and the name, image and education fields
            // stay null.
            doctor.doctor_id = otherDoctor?.resource?.id ?: ""
            doctor.doctor_name = otherDoctor?.name
            doctor.doctor_gender = otherDoctor?.gender
            doctor.doctor_profile_img = otherDoctor?.profile_image
            doctor.specialization = otherDoctor?.resource?.specialization
            doctor.education_ary = otherDoctor?.resource?.qualifications
            listener?.setData(doctor)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
