/*
 * Renders a dashboard feed of ActivitiesDashboard items in a RecyclerView, using one of eight card
 * holders per item. getItemViewType maps each item's title, ignoring case, to an integer view
 * type. onCreateViewHolder inflates the matching layout and holder, and any unmatched type falls
 * back to the common card. onBindViewHolder then branches on the holder's class to fill in text,
 * images and visibility. Every tap is forwarded to the OnDashboardNotificationItemClickListener
 * with the item, and the delete, like, favourite and chat taps also pass the bound position, so
 * the listener decides any change to the list.
 */
package com.soldarel.connect.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.interfaces.OnDashboardNotificationItemClickListener
import com.soldarel.connect.model.dashboardNotifications.ActivitiesDashboard
import com.soldarel.connect.model.dashboardNotifications.DoctorDashboard
import com.soldarel.connect.util.AppAndroidUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Only reads notificationList and never changes it. If the listener removes or edits items, the
 * owner must update that list and notify this adapter before the cards change.
 */
class DashboardNotificationListAdapter(
    private val notificationList: List<ActivitiesDashboard>,
    val context: Activity,
    private val onDashboardNotificationItemClickListener: OnDashboardNotificationItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type keys returned by getItemViewType and tested in onCreateViewHolder. RecyclerView
     * pools recycled holders by these values, so each key must stay distinct; only equality
     * between them is ever tested.
     */
    private val ADDED_CHILD = 1
    private val ADDED_DOCTOR = 2
    private val CREATED_APPOINTMENT = 3
    private val HANDOUT_SEPERATE_CARD = 4
    private val CHAT_NOTIFICATION = 501
    private val COMMON_NOTIFICATION = 101
    private val VIEW_PRESCRIPTION = 295
    private val VIEW_INVOICE = 29
    /**
     * Used only to turn two formatted strings back into Date objects for the past-or-future
     * appointment test. parse expects text in exactly this pattern, read in the device's default
     * locale, and throws ParseException when the text does not start with a match.
     */
    private var dfDate = SimpleDateFormat("dd MMM yyyy, hh:mm a ", Locale.getDefault())


    /**
     * Picks the layout and holder from the view type alone. ADDED_CHILD and ADDED_DOCTOR share the
     * add-doctor layout but get different holder classes, which is how onBindViewHolder tells them
     * apart. COMMON_NOTIFICATION, and any value not listed, reaches the final else and becomes the
     * common card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == ADDED_CHILD) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_add_doctor, parent, false)
            return DashboardNotificationAddDoctor(view)
        }
        if (viewType == ADDED_DOCTOR) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_add_doctor, parent, false)
            return DashboardNotificationBookAnAppointment(view)
        }
        if (viewType == CREATED_APPOINTMENT) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_appointment, parent, false)
            return DashboardNotificationCreatedAnAppointment(view)
        }
        if (viewType == HANDOUT_SEPERATE_CARD) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_separate_handout, parent, false)
            return DashboardHandoutSeparateCard(view)
        }
        if (viewType == CHAT_NOTIFICATION) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_chat_notification, parent, false)
            return DashboardNotificationChat(view)
        }
        if (viewType == VIEW_PRESCRIPTION) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_prescription, parent, false)
            return DashboardNotificationViewPrescription(view)
        }
        if (viewType == VIEW_INVOICE) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_invoice, parent, false)
            return DashboardNotificationViewInvoice(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_common_notification, parent, false)
            return DashboardNotificationCommon(view)
        }

    }

    /**
     * Branches on the holder's runtime class rather than on the view type, so the branch taken
     * always matches what onCreateViewHolder built. Each branch sets its click listeners again on
     * every bind, so a recycled holder does not keep callbacks for a previous item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val notification: ActivitiesDashboard = notificationList[position]

        //Added child
        if (holder is DashboardNotificationAddDoctor) {
            holder.textViewChildName.text = notification.content?.name
            holder.textViewDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.created_at)
            holder.textViewMessage.text = notification.description
            holder.buttonNotification.text = "Add ${notification.content?.name}'s doctor"

            // Missing image, gender or relationship values are passed as empty strings, so the
            // helper always gets non-null text.
            AppAndroidUtils.setChildImage(
                context,
                notification.content?.profile_image ?: "",
                notification.content?.gender ?: "",
                notification.content?.relationship ?: "",
                holder.imageViewChildPic
            )

            // The add-doctor button is only offered in the main app flavor
            if (BuildConfig.FLAVOR == "soldarelConnect") {
                // A null assigned_doctors_count counts as zero. For example, a count of 2 hides
                // the button, while 0 or null shows it.
                holder.buttonNotification.visibility =
                    if ((notification.assigned_doctors_count ?: 0) > 0) View.GONE else View.VISIBLE
            } else {
                holder.buttonNotification.visibility = View.GONE
            }

            holder.buttonNotification.setOnClickListener {
                onDashboardNotificationItemClickListener.onAddDoctorButtonClick(notification)
            }

            // Every delete control in this adapter reports through onDeleteHandoutCard with a Pair
            // of the bound position and the item, whatever the card type. That callback therefore
            // receives every kind of notification, not only handouts.
            holder.imageButtonDeleteAddDoctor.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }

        }
        //Booked new doctor
        else if (holder is DashboardNotificationBookAnAppointment) {
            // Shows the doctor's name followed by the specialization in parentheses; for example,
            // a specialization of Pediatrics appends (Pediatrics) after the name.
            holder.textViewChildName.text =
                "${notification.content?.doctor?.name} (${notification.content?.doctor?.specialization})"
            holder.textViewDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.created_at)
            holder.textViewMessage.text = notification.description
            // This card reuses the add-doctor layout, so the same button and delete views are
            // given a different label and callbacks here.
            holder.buttonNotification.text = "Book your first appointment"

            setDoctorImage(notification.content?.doctor, holder.imageViewChildPic)

            holder.buttonNotification.setOnClickListener {
                onDashboardNotificationItemClickListener.onBookAnAppointmentButtonClick(notification)
            }

            holder.imageButtonDeleteAddDoctor.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }
        }
        //Created new appointment
        else if (holder is DashboardNotificationCreatedAnAppointment) {
            // Any exception from this helper is printed and swallowed, so the rest of the
            // appointment card still binds. The doctor id passed here may be null.
            try {
                FirebaseUserHelper.checkUserSaveInRealm(notification.content?.doctor?.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setDoctorImage(notification.content?.doctor, holder.imageViewPic1)

            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewPic2
            )

            holder.textViewPatientName.text =
                notification.content?.child?.name

            holder.textViewNotificationDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.created_at)

            holder.textViewNotificationMessage.text = notification.description

            holder.textViewDoctorName.text = AppAndroidUtils.getDoctorNameWithDr(
                notification.content?.doctor?.name,
                notification.content?.doctor?.specialization
            )

            holder.textViewDocType.text = notification.content?.doctor?.specialization
            holder.textViewDocDegree.text =
                AppAndroidUtils.convertStringArrayListToCommaSeparatedString(
                    notification.content?.doctor?.qualifications
                )

            // Builds two lines: the start date on the first, then the start time, a dash and the
            // end time on the second.
            holder.textViewAppointmentTime.text =
                "${AppAndroidUtils.getDateFromUTC(notification.content?.appointment?.start_time)}\n${
                    AppAndroidUtils.getTimeFromUTC(
                        notification.content?.appointment?.start_time
                    )
                }" + "-${AppAndroidUtils.getTimeFromUTC(notification.content?.appointment?.end_time)}"

            // apply runs even when clinic is null, which is why every access inside uses this?.;
            // the value apply returns is not used.
            notification.content?.clinic.apply {

                // Each address part goes through checkNotNullStringForAddress, which drops empty
                // or literal null parts and adds a comma after the rest. For example, an address
                // A, a city C and empty other parts give the clinic name, a newline, then A,C,
                // with the trailing comma kept.
                holder.textViewClinicAddress.text =
                    "${this?.name}\n${checkNotNullStringForAddress(
                        this?.address_attributes?.address
                    )}" +
                            "${checkNotNullStringForAddress(this?.address_attributes?.address_line2)}" +
                            "${checkNotNullStringForAddress(this?.address_attributes?.area)}" +
                            "${checkNotNullStringForAddress(this?.address_attributes?.city)}" +
                            checkNotNullStringForAddress(this?.address_attributes?.postal_code)

                // TextUtils.isEmpty treats null as empty, so a null or empty landline hides both
                // the number and its label.
                if (!TextUtils.isEmpty(this?.landline)) {
                    holder.textViewClinicContact.text = this?.landline
                    holder.textViewClinicContact.visibility = View.VISIBLE
                    holder.labelContact.visibility = View.VISIBLE
                } else {
                    holder.textViewClinicContact.visibility = View.GONE
                    holder.labelContact.visibility = View.GONE
                }
            }


            // With no appointment object on the item, edit and cancel are hidden and only delete
            // is offered. INVISIBLE rather than GONE keeps the hidden controls' space in the
            // layout.
            if (notification.appointment == null) {
                holder.textViewEdit.visibility = View.INVISIBLE
                holder.textViewCancel.visibility = View.INVISIBLE
                holder.imageButtonDeleteAppointment.visibility = View.VISIBLE
            } else {

                // Decides whether the appointment has ended by formatting both the end time and
                // now as text in the dfDate pattern and parsing them back. The formatted end time
                // must match that pattern or parse throws. The end time is read from
                // content.appointment, while the null test above checks the item's own appointment
                // field.
                val d1 = dfDate.parse(
                    AppAndroidUtils.getNotificationDateTimeFromUTC(
                        notification.content?.appointment?.end_time
                    )
                )
                val d2 = dfDate.parse(AppAndroidUtils.getCurrentDateTime())

                // An end time earlier than now marks a past appointment: edit and cancel are
                // hidden and delete appears. A future end time, or a null d1, keeps edit and
                // cancel visible and hides delete.
                if (d1 != null && d1.before(d2)) {
                    holder.textViewEdit.visibility = View.INVISIBLE
                    holder.textViewCancel.visibility = View.INVISIBLE
                    holder.imageButtonDeleteAppointment.visibility = View.VISIBLE
                } else {
                    holder.textViewEdit.visibility = View.VISIBLE
                    holder.textViewCancel.visibility = View.VISIBLE
                    holder.imageButtonDeleteAppointment.visibility = View.INVISIBLE
                }
            }

            holder.textViewEdit.setOnClickListener {
                onDashboardNotificationItemClickListener.onEditAppointmentButtonClick(notification)
            }

            holder.textViewCancel.setOnClickListener {
                onDashboardNotificationItemClickListener.onCancelAppointmentButtonClick(notification)
            }

            holder.imageButtonDeleteAppointment.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }

            // The consult and pay listeners are always attached; whether those buttons can be
            // tapped depends on the visibility rules set below.
            holder.buttonConsultNow.setOnClickListener {
                onDashboardNotificationItemClickListener.onConsultNowButtonClick(notification)
            }


            holder.textViewPayNow.setOnClickListener {
                onDashboardNotificationItemClickListener.onPayNowButtonClick(notification)
            }

            // Purpose values are compared as exact, case-sensitive strings, unlike the
            // case-insensitive title matching in getItemViewType.
            val purposeOfVisit: String? =
                notification.appointment?.purpose_of_visit
            if (purposeOfVisit == "Tele-consultation") {
                holder.buttonConsultNow.text = "Call Now"
            }
            // For these four purposes the clinic address and the edit control are hidden, and the
            // time line is replaced by the purpose itself. The !! reads do not throw, because
            // purposeOfVisit can only equal one of these strings when appointment was non-null.
            // Setting edit to GONE here overrides the date check above, while cancel keeps the
            // visibility that check chose.
            if (purposeOfVisit == "Tele-consultation" || purposeOfVisit == "Video-consultation" || purposeOfVisit == "Home Care" || purposeOfVisit == "Service") {
                holder.textViewEdit.visibility = View.GONE
                holder.textViewClinicAddress.visibility = View.GONE
                holder.textViewAppointmentTime.text =
                    notification.appointment!!.purpose_of_visit
                val paymentLinkPresent =
                    notification.appointment!!.teleconsultation_payment_link
                if (paymentLinkPresent != null && paymentLinkPresent.isNotEmpty()) {
                    holder.textViewPayNow.visibility = View.VISIBLE
                } else {
                    holder.textViewPayNow.visibility = View.GONE
                }
                val videoConsultationLinkPresent =
                    notification.appointment!!.show_video_consultation_link
                // Consult needs a non-empty video link and a non-null description that does not
                // contain requested payment. A null description makes the comparison null ==
                // false, which is false, so the button is hidden.
                if (videoConsultationLinkPresent != null && videoConsultationLinkPresent.isNotEmpty() && notification.description?.contains(
                        "requested payment"
                    ) == false
                ) {
                    holder.buttonConsultNow.visibility = View.VISIBLE
                } else {
                    holder.buttonConsultNow.visibility = View.GONE
                }

            } else {
                // Appointments with any other purpose, or none, show the clinic address and never
                // show the pay or consult controls.
                holder.textViewClinicAddress.visibility = View.VISIBLE
                holder.textViewPayNow.visibility = View.GONE
                holder.buttonConsultNow.visibility = View.GONE
            }
        }
        //Handout - Seperate card
        else if (holder is DashboardHandoutSeparateCard) {
            setDoctorImage(notification.content?.doctor, holder.imageViewDocPic)

            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewKidPic
            )

            holder.textViewKidName.text = notification.content?.child?.name
            holder.textViewDateNotification.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.created_at)
            holder.textViewHandoutTitle.text = notification.description
            holder.textViewHandoutName.text = notification.content?.name

            // The banner is center-cropped, and the thumbnail icon is shown both while loading and
            // when loading fails.
            Glide.with(this.context)
                .load(notification.content?.banner)
                .apply(
                    RequestOptions().centerCrop()
                        .placeholder(R.drawable.icon_photo_thumbnail)
                        .error(R.drawable.icon_photo_thumbnail)
                )
                .into(holder.imageViewHandout)

            // The checkbox states are set before the click listeners below are attached.
            // OnClickListener fires only on user taps, so setting isChecked here does not call the
            // like or favourite callbacks. A missing handout counts as unchecked.
            holder.checkboxLike.isChecked =
                notification.handout?.mark_as_liked ?: false
            holder.checkboxFavourite.isChecked =
                notification.handout?.mark_as_favourite ?: false

            // A deleted handout keeps its card but replaces the share controls with a delete
            // button; a null flag counts as not deleted.
            if (notification.deleted_handout == true) {
                holder.imageButtonDeleteCard.visibility = View.VISIBLE
                holder.layoutShare.visibility = View.GONE
            } else {
                holder.imageButtonDeleteCard.visibility = View.GONE
                holder.layoutShare.visibility = View.VISIBLE
            }

            holder.textViewShare.setOnClickListener {

                // HTML handouts share a public page URL built from the slug. Other types share the
                // file URL, or an empty string when there is none.
                val handoutAppUrl: String =
                    if (notification.content?.handout_type == "HTML") {
                        "https://api.clinicapp.example/public_handout/" + notification.content?.slug
                    } else {
                        notification.content?.file ?: ""
                    }


                // The shared text joins the handout name, the link and an install prompt pointing
                // at the store page for this app's package name, separated by spaces.
                AppAndroidUtils.shareLink(
                    context,
                    notification.content?.name +
                            " " + handoutAppUrl + " " + "Install application from https://play.google.com/store/apps/details?id=" + context.packageName
                )
            }

            holder.imageButtonDeleteCard.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }

            holder.cardViewHandout.setOnClickListener {
                onDashboardNotificationItemClickListener.onHandoutItemClick(notification)
            }

            // isChecked is read inside the listener after the tap has toggled the box, so the
            // callback gets the new state; for example, true when the user has just ticked it.
            holder.checkboxFavourite.setOnClickListener {
                onDashboardNotificationItemClickListener.onClickOfFavouriteButton(
                    holder.checkboxFavourite.isChecked, Pair(
                        position,
                        notification
                    )
                )
            }

            holder.checkboxLike.setOnClickListener {
                onDashboardNotificationItemClickListener.onClickOfLikeButton(
                    holder.checkboxLike.isChecked, Pair(
                        position,
                        notification
                    )
                )
            }
        }
        //Chat notification
        else if (holder is DashboardNotificationChat) {
            setDoctorImage(notification.content?.doctor, holder.imageViewDoctorChat)
            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewChildPicChat
            )
            holder.textViewChildNameChat.text = notification.content?.child?.name

            // Chat cards read created_at as a numeric timestamp, with null giving 0, while the
            // other cards format it as UTC text. The message line shows updated_at and the body
            // shows the description.
            holder.textViewDateChat.text =
                AppAndroidUtils.convertTimestampIntoDate(notification.created_at?.toLong() ?: 0)
            holder.textViewChatNotificationMessage.text = notification.updated_at
            holder.textViewChatMessage.text = notification.description

            // Chat is the only card whose main action passes the position as its own argument
            // instead of inside a Pair.
            holder.textViewChatNow.setOnClickListener {
                onDashboardNotificationItemClickListener.onChatNowButtonClick(
                    notification,
                    position
                )
            }
        }
        //View Prescription
        else if (holder is DashboardNotificationViewPrescription) {
            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewPrescribeChildPic
            )
            holder.textViewPrescribeName.text = notification.content?.child?.name
            // Prescription and invoice cards take their date from updated_at rather than
            // created_at.
            holder.textViewPrescribeDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.updated_at)
            holder.textViewPrescriptionMessage.text = notification.description

            holder.textViewViewPrescription.setOnClickListener {
                onDashboardNotificationItemClickListener.onViewPrescriptionClick(notification)
            }
            holder.imageButtonDeleteViewPrescription.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }
        }
        //View Invoice
        else if (holder is DashboardNotificationViewInvoice) {
            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewInvoiceChildPic
            )
            holder.textViewInvoiceName.text = notification.content?.child?.name
            holder.textViewInvoiceDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.updated_at)
            holder.textViewInvoiceMessage.text = notification.description

            holder.textViewViewInvoice.setOnClickListener {
                onDashboardNotificationItemClickListener.onViewInvoiceClick(notification)
            }
            holder.imageButtonDeleteViewInvoice.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }
        }
        //Common notification
        else if (holder is DashboardNotificationCommon) {
            // The fallback card also serves every title not mapped in getItemViewType. It uses
            // only the child, the created date and the description.
            AppAndroidUtils.setChildImage(
                context,
                notification.content?.child?.profile_image ?: "",
                notification.content?.child?.gender ?: "",
                notification.content?.child?.relationship ?: "",
                holder.imageViewChildPic
            )
            holder.textViewChildName.text = notification.content?.child?.name
            holder.textViewDate.text =
                AppAndroidUtils.getNotificationDateTimeFromUTC(notification.created_at)
            holder.textViewMessage.text = notification.description

            holder.imageButtonDeleteNotification.setOnClickListener {
                onDashboardNotificationItemClickListener.onDeleteHandoutCard(
                    Pair(
                        position,
                        notification
                    )
                )
            }
        }
    }

    override fun getItemCount() = notificationList.size

    /**
     * Titles are matched ignoring case, in a fixed order, and the first match wins. For example,
     * appointment updated maps to CREATED_APPOINTMENT and so to the appointment layout. A null
     * title, or any title not listed, falls through to COMMON_NOTIFICATION.
     */
    override fun getItemViewType(position: Int): Int {

        return when {
            notificationList[position].title.equals("Child Added", true) -> {
                ADDED_CHILD
            }
            notificationList[position].title.equals("Doctor added", true) -> {
                ADDED_DOCTOR
            }
            notificationList[position].title.equals(
                "Appointment Created",
                true
            ) || notificationList[position].title.equals("Appointment Updated", true) -> {
                CREATED_APPOINTMENT
            }
            notificationList[position].title.equals(
                "Handout",
                true
            ) || notificationList[position].title.equals("Automated Handout", true) -> {
                HANDOUT_SEPERATE_CARD
            }
            notificationList[position].title.equals("Chat Notification", true) -> {
                CHAT_NOTIFICATION
            }
            notificationList[position].title.equals("Appointment Prescription", true) -> {
                VIEW_PRESCRIPTION
            }
            notificationList[position].title.equals("Appointment Invoice", true) -> {
                VIEW_INVOICE
            }
            else -> {
                COMMON_NOTIFICATION
            }
        }
    }

    /**
     * Picks the fallback drawable from gender: only male, in any case, picks the male icon, so
     * null, female or any other value picks the female icon. With no profile URL that drawable is
     * shown directly. Otherwise the URL is loaded, with a generic user image shown while loading
     * and the gender drawable shown if loading fails.
     */
    private fun setDoctorImage(doctor: DoctorDashboard?, imageView: CircleImageView) {

        val docImage: Int =
            if (doctor?.gender.equals("male", true)) R.drawable.ic_male_doctor
            else R.drawable.ic_female_doctor

        if (doctor?.profile_image.isNullOrEmpty()) {
            Glide.with(context).load(docImage).into(imageView)
        } else {
            Glide.with(context).load(doctor?.profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_img).error(docImage))
                .into(imageView)
        }
    }

    /**
     * Returns an empty string for null, for empty text, or for the literal text null in any case;
     * any other value gets a comma appended, so Park Road becomes Park Road, ready to be joined to
     * the next part.
     */
    private fun checkNotNullStringForAddress(string: String?): String {
        return if (TextUtils.isEmpty(string) || string.equals("null", true)) "" else "$string,"
    }
}
