/*
 * Shows the signed-in parent's activity timeline as a list and runs each card action the list
 * reports back through the click-listener interface. Setup wires an adapter to notificationList
 * and fetches the history; the response fills that list and also keeps parent_children for later
 * appointment booking. Card actions either open another screen or call an API whose result is
 * written back into notificationList and pushed to the adapter. Every request runs on the IO
 * scheduler and reports on the main thread, and its Disposable is kept in a field so onStop can
 * cancel it. A list request cut off that way is fetched again in onRestart.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.soldarel.connect.R
import com.soldarel.connect.adapters.DashboardNotificationListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.interfaces.OnDashboardNotificationItemClickListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboardNotifications.ActivitiesDashboard
import com.soldarel.connect.model.dashboardNotifications.AppointmentTimeslot
import com.soldarel.connect.model.dashboardNotifications.DashboardNotificationResponse
import com.soldarel.connect.model.handouts.HandoutSetFavouriteRequest
import com.soldarel.connect.model.handouts.HandoutSetLikeFavouriteResponse
import com.soldarel.connect.model.handouts.HandoutSetLikeRequest
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppWaitDialog
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URL

import kotlinx.android.synthetic.main.activity_my_activities.*

import org.jitsi.meet.sdk.JitsiMeetUserInfo

import retrofit2.Response

/**
 * Acts as the adapter's click listener, so every card button lands in one of the on...Click
 * overrides below, usually with the card's ActivitiesDashboard and, for list-changing actions, its
 * adapter position.
 */
class MyActivitiesActivity : BaseActivity(), OnDashboardNotificationItemClickListener {

    /**
     * Each request's subscription is kept in its own field so onStop can dispose whatever is still
     * pending.
     */
    private var disposableGetNotificationList: Disposable? = null
    private var disposableCancelAppointment: Disposable? = null
    private var disposableGetChildList: Disposable? = null
    private var disposableSetLikeFavourite: Disposable? = null
    private var disposableDeleteActivity: Disposable? = null
    private var disposableCallInitiate: Disposable? = null
    /**
     * Set in onStop only when the list request was still running, and read and cleared in
     * onRestart to trigger one refetch.
     */
    private var listRequestInterrupted = false
    /**
     * Created in onCreate; the same dialog is also handed to FirebaseUserHelper for the chat and
     * call lookups.
     */
    private var mWaitDialog: AppWaitDialog? = null
    private var dashboardNotificationListAdapter: DashboardNotificationListAdapter? = null
    /**
     * Used as the request code when starting the payment screen for a result.
     */
    private val reqCodeAddPatient = 100
    private val reqCodeUpdateScreen = 101
    /**
     * Backing list shared with the adapter: it is changed in place and then the adapter is
     * notified, so the adapter keeps the same list instance.
     */
    private val notificationList = ArrayList<ActivitiesDashboard>()
    /**
     * Filled from the list response's parent_children and searched by child id when booking an
     * appointment; empty until the first successful fetch.
     */
    private var parentChildrenList: MutableList<Children> = ArrayList()
    /**
     * Built in onCreate from the saved user record.
     */
    private var userInfo = JitsiMeetUserInfo()
    private var userData = Data()

    companion object {
        // Starts the screen with no extras; everything it shows is fetched from the server.
        fun getIntent(activity: Activity): Intent {
            val intent = Intent(activity, MyActivitiesActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_activities)
        setUpActivityToolBar(getString(R.string.my_activities))
        mWaitDialog = AppWaitDialog(this)

        // The stored user supplies the display name, email and optional avatar.
        userData = SharedPreferenceManager.getUserInfo(this)
        userInfo.displayName = userData.name
        userInfo.email = userData.email
        if (!userData.profile_image.isNullOrEmpty()) {
            // The URL constructor throws MalformedURLException for a string that is not a
            // well-formed URL, and nothing here catches it.
            userInfo.avatar = URL(userData.profile_image)
        }

        // Runs after the toolbar and wait dialog exist, because the fetch it starts shows the
        // loader right away.
        setUpDataWithView()
    }

    override fun onRestart() {
        super.onRestart()
        // Only a list request that onStop cut short is repeated; a list that already loaded is
        // left as it is.
        if (listRequestInterrupted) {
            listRequestInterrupted = false
            fetchTimelineHistory()
        }
    }

    private fun setUpDataWithView() {
        // Clearing both lists lets this run again, after a cancelled appointment, and start from
        // empty data with a fresh adapter.
        notificationList.clear()
        parentChildrenList.clear()
        recyclerViewNotification?.layoutManager = LinearLayoutManager(this)
        dashboardNotificationListAdapter = DashboardNotificationListAdapter(notificationList, this, this)
        recyclerViewNotification?.adapter = dashboardNotificationListAdapter
        fetchTimelineHistory()
        // Registers the retry click that re-runs the same fetch.
        setUpViewListener()
    }

    private fun setUpViewListener() {
        textViewRetry?.setOnClickListener {
            fetchTimelineHistory()
        }
    }

    private fun fetchTimelineHistory() {
        AppAndroidUtils.hideKeyboard(this)
        // With no connection the failure is shown inline with a retry link, not as a dialog as the
        // card actions do.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // The saved user id is sent as the parent id for the history request.
            callNotificationListApi(SharedPreferenceManager.getUserId(this))
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Hides the list and shows the message with the retry link; hideNoResultLayout reverses
     * exactly these four visibilities.
     */
    internal fun showErrorLayout(messages: String?) {
        this.recyclerViewNotification?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        textViewRetry?.visibility = View.VISIBLE
        textViewNoData?.text = messages
    }

    private fun hideNoResultLayout() {
        recyclerViewNotification?.visibility = View.VISIBLE
        layoutNoInternet?.visibility = View.GONE
        textViewNoData?.visibility = View.GONE
        textViewRetry?.visibility = View.GONE
    }

    private fun updateResults() {
        // Called after a deletion: removing the last card leaves itemCount at 0, so the
        // empty-timeline message replaces the list.
        if ((dashboardNotificationListAdapter?.itemCount ?: 0) <= 0) {
            showErrorLayout(getString(R.string.you_don_t_have_any_notification_yet))
        }
    }

    private fun callNotificationListApi(parentId: String) {
        showLoader()
        val request =
            RetrofitApiClient.createService(ApiInterface::class.java).callGetDashboardNotificationHistoryList(parentId, true)
        // The request runs on the IO scheduler and its callbacks come on the main thread, so the
        // views can be updated inside them.
        disposableGetNotificationList = request.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(
                Schedulers.io()
            )
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // A null body and an empty or null activities list are both handled as an
                    // empty timeline, not as an error.
                    if (response.body() == null || response.body()!!.activities.isNullOrEmpty()) {
                        dismissLoader()
                        this.recyclerViewNotification?.visibility = View.GONE
                        showErrorLayout(getString(R.string.you_don_t_have_any_notification_yet))
                    } else {
                        try {
                            recyclerViewNotification?.visibility = View.VISIBLE
                            // Copies the activities into the adapter's list, shows the list and
                            // dismisses the loader.
                            runOnUiThread { (setDashboardNotificationData(response.body()!!)) }
                            // Stored for onBookAnAppointmentButtonClick; falls back to an empty
                            // list when the response has no children.
                            parentChildrenList = response.body()?.parent_children?.toMutableList() ?: ArrayList()
                        } catch (e: java.lang.Exception) {
                            dismissLoader()
                            showErrorDialog()
                        }
                    }
                } else if (response.code() == 401) {
                    dismissLoader()
                    // A 401 goes to the base class's handleAuthorizationFailed instead of an error
                    // dialog.
                    handleAuthorizationFailed()
                } else {
                    dismissLoader()
                    val error = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message!!)
                }
            }) {
                // Network or parsing failures reach this error callback and show the generic error
                // dialog.
                dismissLoader()
                showErrorDialog()
            }
    }

    internal fun setDashboardNotificationData(response: DashboardNotificationResponse) {
        // Replaces the whole list on each fetch, so a refetch never appends duplicates.
        notificationList.clear()
        notificationList.addAll(response.activities ?: ArrayList())
        dashboardNotificationListAdapter?.notifyDataSetChanged()
        hideNoResultLayout()
        dismissLoader()
    }

    override fun onAddDoctorButtonClick(item: ActivitiesDashboard) {
        startActivity(
            AddDoctorActivity.getIntent(
                this,
                item.child_id ?: ""
            )
        )
    }

    override fun onBookAnAppointmentButtonClick(item: ActivitiesDashboard) {
        // Builds the doctor from the card's content, using an empty id when the doctor or its id
        // is missing.
        val doctor = ChildDoctor()
        doctor.doctor_id = item.content?.doctor?.id ?: ""
        doctor.doctor_name = item.content?.doctor?.name
        doctor.doctor_profile_img = item.content?.doctor?.profile_image
        doctor.specialization = item.content?.doctor?.specialization
        doctor.education_ary = item.content?.doctor?.qualifications
        doctor.doctor_gender = item.content?.doctor?.gender

        var children = Children()
        // Looks up the card's child by id among the children from the last fetch; with no match, a
        // new Children is used.
        if (parentChildrenList.isNotEmpty()) {
            for (i in parentChildrenList) {
                if (item.child_id == i.id) {
                    children = i
                    break
                }
            }
            // These writes change the matched object inside parentChildrenList itself, giving it
            // the name and picture from the card.
            children.name = item.content?.child?.name
            children.profile_image = item.content?.child?.profile_image
        }
        // Booking continues through getDoctorClinicList with the doctor and child built here.
        getDoctorClinicList(doctor, children)
    }

    override fun onEditAppointmentButtonClick(item: ActivitiesDashboard) {
        // Builds the same doctor object as the booking action.
        val doctor = ChildDoctor()
        doctor.doctor_id = item.content?.doctor?.id ?: ""
        doctor.doctor_name = item.content?.doctor?.name
        doctor.doctor_profile_img = item.content?.doctor?.profile_image
        doctor.specialization = item.content?.doctor?.specialization
        doctor.education_ary = item.content?.doctor?.qualifications
        doctor.doctor_gender = item.content?.doctor?.gender
        // Each value from the card's appointment or clinic falls back to an empty string or a new
        // object when missing, so the intent gets no nulls for those values. The card's
        // resource_id is passed as the last argument.
        startActivity(
            AppointmentTimeSlotActivity.getIntent(
                this,
                doctor,
                item.child_id ?: "",
                "",
                AppAndroidUtils.getDateMMMddYYYYformatFromUTC(item.content?.appointment?.start_time),
                item.content?.appointment?.clinic_id ?: "",
                "OFFLINE",
                "",
                item.content?.appointment?.schedule ?: "",
                item.content?.clinic?.name ?: "",
                true,
                GetClinicListResponse(),
                0,
                "",
                item.content?.appointment ?: AppointmentTimeslot(),
                item.resource_id ?: ""
            )
        )
    }

    override fun onCancelAppointmentButtonClick(item: ActivitiesDashboard) {
        AppAndroidUtils.openAlertDialog(
            this,
            "Cancel an appointment?",
            "Are you sure want to cancel an appointment?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    // The card's resource_id is sent as the appointment id; the request is made
                    // only after the user confirms.
                    callCancelAppointmentApi(item.resource_id ?: "")
                }
            })
    }

    override fun onHandoutItemClick(item: ActivitiesDashboard) {
        startActivity(
            WebViewActivity.getIntent(
                this,
                item.content?.shareable_link.toString(),
                item.content?.name.toString(),
                item.content?.handout_type.toString()
            )
        )
    }

    /**
     * The pair holds the adapter position first and the card second; the position is used to
     * remove the card once the server confirms.
     */
    override fun onDeleteHandoutCard(item: Pair<Int, ActivitiesDashboard>) {
        AppAndroidUtils.openAlertDialog(
            this,
            "Delete Activity?",
            "Are you sure want to delete this activity?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    callDeleteActivityApi(
                        SharedPreferenceManager.getUserId(this@MyActivitiesActivity),
                        item.second.id ?: "", item.first
                    )
                }
            })
    }

    /**
     * Like and favourite share one API method and differ only in isLike; the adapter position
     * travels along so the card can be updated in place.
     */
    override fun onClickOfLikeButton(isChecked: Boolean, item: Pair<Int, ActivitiesDashboard>) {
        callSetHandoutLikeFavouriteApi(
            item.second.content?.handout_id ?: "",
            item.second.child_id ?: "", isChecked, isLike = true,
            item.first
        )
    }

    override fun onClickOfFavouriteButton(isChecked: Boolean, item: Pair<Int, ActivitiesDashboard>) {
        callSetHandoutLikeFavouriteApi(
            item.second.content?.handout_id ?: "",
            item.second.child_id ?: "", isChecked, isLike = false,
            item.first
        )
    }

    override fun onConsultNowButtonClick(item: ActivitiesDashboard) {
        // Tele-consultation starts call type 1, while Video-consultation and Home Care both start
        // type 2; any other purpose, including null, does nothing.
        when (item.appointment?.purpose_of_visit) {
            "Tele-consultation" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 1)
            }
            "Video-consultation" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 2)
            }
            "Home Care" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 2)
            }
        }
    }

    /**
     * The payment link defaults to an empty string when the appointment has none.
     */
    override fun onPayNowButtonClick(item: ActivitiesDashboard) {
        AppAndroidUtils.hideKeyboard(this)
        startActivityForResult(
            PayNowActivity.getIntent(
                this,
                item.appointment?.teleconsultation_payment_link ?: "",
                "Consultation Payment"
            ),
            reqCodeAddPatient
        )
    }

    override fun onChatNowButtonClick(item: ActivitiesDashboard, position: Int) {
        // Only cards titled "Chat Notification" open a chat; the button does nothing on any other
        // card.
        if (item.title == "Chat Notification") {
            val user = RealmHelper.getInstance().getUserById(item.content?.doctor?.id)
            // A doctor found in the local Realm store with a uid opens the chat directly;
            // otherwise the user is looked up through Firebase with the wait dialog.
            if (user != null && !user.uid.isNullOrEmpty()) {
                FirebaseUserHelper.openChatActivity(this, user.uid)
            } else {
                FirebaseUserHelper.getUserFromFirebaseCallAndChat(
                    this,
                    "action_chat",
                    item.content?.doctor?.id, "", 0, mWaitDialog
                )
            }
        }
    }

    override fun onViewPrescriptionClick(item: ActivitiesDashboard) {

        // A card without a file opens nothing.
        val url = item.content?.file
        if (url != null) {
            val titleName = getString(R.string.prescriptions)
            openInvoicePrescriptionActivity(url, titleName)
        }
    }

    override fun onViewInvoiceClick(item: ActivitiesDashboard) {
        // Same as the prescription action, but reads invoice_file and uses the invoice title.
        val url = item.content?.invoice_file
        if (url != null) {
            val titleName = getString(R.string.hint_invoice)
            openInvoicePrescriptionActivity(url, titleName)
        }
    }


    private fun callAPIStartConsultationCall(
        activitiesDashboard: ActivitiesDashboard?,
        appointmentId: Long?,
        type: Int
    ) {
        // An id that is null or not positive, for example 0, shows the error dialog without asking
        // for confirmation.
        if (appointmentId != null && appointmentId > 0) {
            AppAndroidUtils.openAlertDialog(
                this@MyActivitiesActivity,
                "Consultation Call",
                "Are you sure want to start call?", object : AppAndroidUtils.OnAlertDialogSelectListener {
                    override fun onPositiveButtonClick() {
                        // The doctor is read from the local Realm store when the user confirms,
                        // not when the dialog opens.
                        val user = RealmHelper.getInstance().getUserById(activitiesDashboard?.content?.doctor?.id)
                        if (user != null && !user.uid.isNullOrEmpty()) {
                            // iOS-doctor appointments use the dedicated FirebaseUserHelper iOS
                            // call paths; all others use the general outgoing-call paths.
                            if (activitiesDashboard?.appointment?.is_ios_doctor_app == true) {
                                FirebaseUserHelper.startOutGoingCallForIOSDoctor(
                                    this@MyActivitiesActivity,
                                    user,
                                    activitiesDashboard,
                                    appointmentId,
                                    type,
                                    mWaitDialog
                                )
                            } else {
                                FirebaseUserHelper.openOutgoingCallActivity(
                                    this@MyActivitiesActivity,
                                    user,
                                    activitiesDashboard?.appointment?.show_video_consultation_link,
                                    type
                                )
                            }
                        } else {
                            // With no cached uid, the doctor is fetched through Firebase first and
                            // the same iOS-or-general split is applied.
                            if (activitiesDashboard?.appointment?.is_ios_doctor_app == true) {
                                FirebaseUserHelper.getIOSUserFromFirebaseCall(
                                    this@MyActivitiesActivity, //activity
                                    activitiesDashboard,
                                    appointmentId,  //appointmentId
                                    type, //value of type
                                    mWaitDialog
                                )
                            } else {
                                FirebaseUserHelper.getUserFromFirebaseCallAndChat(
                                    this@MyActivitiesActivity,
                                    "action_call",
                                    activitiesDashboard?.content?.doctor?.id, activitiesDashboard?.appointment?.show_video_consultation_link,
                                    type, mWaitDialog
                                )
                            }
                        }
                    }
                })
        } else {
            showErrorDialog()
        }
    }

    private fun callSetHandoutLikeFavouriteApi(
        handoutId: String,
        childId: String,
        isMarked: Boolean,
        isLike: Boolean,
        position: Int
    ) {
        // Offline, a dialog is shown and no request is made.
        if (NetworkUtilities.isInternet(this)) {
            showLoader()
            // isLike picks the like endpoint, otherwise the favourite endpoint; both send the
            // child id and the new checked state.
            val request: Observable<Response<HandoutSetLikeFavouriteResponse>> = if (isLike) {
                RetrofitApiClient.createService(ApiInterface::class.java)
                    .callSetLike(handoutId, HandoutSetLikeRequest(childId, isMarked))
            } else {
                RetrofitApiClient.createService(ApiInterface::class.java)
                    .callSetFavourite(handoutId, HandoutSetFavouriteRequest(childId, isMarked))
            }
            disposableSetLikeFavourite = request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Only a favourite change shows the server's message; a like change
                        // updates the card silently.
                        if (!isLike) {
                            showToast(response.body()?.message)
                        }
                        // The card at the clicked position takes the handout returned by the
                        // server, so its like and favourite state now comes from the response.
                        val dashboardItem = notificationList[position]
                        dashboardItem.handout = response.body()?.handout
                        dashboardNotificationListAdapter?.notifyDataSetChanged()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val e = ErrorUtils.parseError(response)
                        showAPIErrorDialog(e.message)
                    }
                    // Dismissed after success, 401 and error responses alike.
                    dismissLoader()
                }) {
                    dismissLoader()
                    showErrorDialog()
                }
        } else {
            showNoInternetDialog()
        }
    }

    private fun callDeleteActivityApi(parentId: String, activityId: String, itemPosition: Int) {
        if (NetworkUtilities.isInternet(this)) {
            showLoader()
            val request = RetrofitApiClient.createService(ApiInterface::class.java)
                .callDeleteDashboardActivity(parentId, activityId)
            disposableDeleteActivity = request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        // removeAt moves every later card one place up; the position came from the
                        // adapter when the delete was tapped.
                        notificationList.removeAt(itemPosition)
                        dashboardNotificationListAdapter?.notifyItemRemoved(itemPosition)
                        dashboardNotificationListAdapter?.notifyDataSetChanged()
                        // Shows the empty-timeline message if this deletion removed the last card.
                        updateResults()
                        dismissLoader()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                        dismissLoader()
                    } else {
                        dismissLoader()
                        val error = ErrorUtils.parseError(response)
                        showAPIErrorDialog(error.message!!)
                    }
                }) {
                    dismissLoader()
                    showErrorDialog()
                }
        } else {
            showNoInternetDialog()
        }
    }

    private fun callCancelAppointmentApi(
        appointmentId: String
    ) {
        // Offline, a dialog is shown and no request is made.
        if (NetworkUtilities.isInternet(this)) {
            showLoader()
            val request = RetrofitApiClient.createService(ApiInterface::class.java)
                .callCancelAppointment(appointmentId)

            disposableCancelAppointment = request.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        // After a cancellation the whole screen is rebuilt and the list fetched
                        // again, not edited in place.
                        setUpDataWithView()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val e = ErrorUtils.parseError(response)
                        showAPIErrorDialog(e.message)
                    }
                }) {
                    dismissLoader()
                    showErrorDialog()
                }
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Disposing every pending request stops its callbacks from touching the views after the screen
     * is left. An interrupted list request is run again on return; other interrupted results are dropped.
     */
    override fun onStop() {
        super.onStop()
        if (disposableGetChildList != null) {
            disposableGetChildList?.dispose()
        }
        if (disposableCancelAppointment != null) {
            disposableCancelAppointment?.dispose()
        }
        if (disposableGetNotificationList != null) {
            // A finished subscription reports isDisposed as true, so this is true only while the
            // list request is still in flight; for example, leaving the screen during the first
            // fetch sets it.
            listRequestInterrupted = disposableGetNotificationList?.isDisposed == false
            disposableGetNotificationList?.dispose()
        }
        if (disposableSetLikeFavourite != null) {
            disposableSetLikeFavourite?.dispose()
        }
        if (disposableDeleteActivity != null) {
            disposableDeleteActivity?.dispose()
        }
        if (disposableCallInitiate != null) {
            disposableCallInitiate?.dispose()
        }
        // Dismissed here because callbacks of disposed requests never run to close it.
        dismissLoader()
    }
}
