/*
 * Shows the parent's dashboard activity feed in a swipe-to-refresh list and turns each card's
 * button taps into navigation, confirmation dialogs or network calls. Data flows from
 * callNotificationListApi into notificationList, which the adapter holds by reference, so every
 * change is made by mutating that list and then notifying the adapter. The same response also
 * replaces parentChildrenList, which booking later searches by child id. Like, favourite and
 * delete calls address a card by its adapter position, while cancelling an appointment rebuilds
 * the whole list. Each request keeps its Disposable in a field so that onStop can dispose it.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldarel.connect.R
import com.soldarel.connect.activity.AddDoctorActivity
import com.soldarel.connect.activity.AppointmentTimeSlotActivity
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.activity.PayNowActivity
import com.soldarel.connect.activity.WebViewActivity
import com.soldarel.connect.adapters.DashboardNotificationListAdapter
import com.soldarel.connect.adapters.OnHandoutClickListener
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.interfaces.OnDashboardNotificationItemClickListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboardNotifications.ActivitiesDashboard
import com.soldarel.connect.model.dashboardNotifications.AppointmentTimeslot
import com.soldarel.connect.model.dashboardNotifications.DashboardNotificationResponse
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.model.handouts.HandoutSetFavouriteRequest
import com.soldarel.connect.model.handouts.HandoutSetLikeRequest
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppWaitDialog
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URL
import kotlin.Pair
import kotlinx.android.synthetic.main.fragment_activities.*
import org.jitsi.meet.sdk.JitsiMeetUserInfo

/**
 * Acts as the click listener for both dashboard cards and handouts; the adapter is handed this
 * fragment as its callback in setUpDataWithView.
 */
class ActivitiesFragment : BaseFragment(), OnDashboardNotificationItemClickListener, OnHandoutClickListener {

    /**
     * Passed by reference to the adapter, so it is only ever refilled in place with clear/addAll
     * or removeAt, never reassigned; reassigning it would leave the adapter drawing a stale list.
     */
    private val notificationList: MutableList<ActivitiesDashboard> = ArrayList()
    private var dashboardNotificationListAdapter: DashboardNotificationListAdapter? = null
    private var disposableGetNotificationList: Disposable? = null
    private var disposableSetLikeFavourite: Disposable? = null
    private var disposableCancelAppointment: Disposable? = null
    private var disposableDeleteActivity: Disposable? = null
    /**
     * Holds the children from the last successful list response and stays empty until one arrives,
     * so a booking tapped before data loads falls back to a blank Children.
     */
    var parentChildrenList: MutableList<Children> = ArrayList()
    /**
     * Set by a hard cast in onCreate, so this fragment can only be hosted by MainActivity; any
     * other host throws ClassCastException there.
     */
    var mActivity: MainActivity? = null
    private var mWaitDialog: AppWaitDialog? = null
    private var disposableCallInitiate: Disposable? = null

    /**
     * Identity for Jitsi calls, filled once in onCreate from the stored user record.
     */
    private var userInfo: JitsiMeetUserInfo = JitsiMeetUserInfo()
    private var userData: Data = Data()

    /**
     * Reads the stored user once per fragment creation; later profile changes are not picked up
     * until the fragment is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as MainActivity
        mWaitDialog = AppWaitDialog(activity as AppCompatActivity)
        userData = SharedPreferenceManager.getUserInfo(mActivity)
        userInfo.displayName = userData.name
        userInfo.email = userData.email
        // The URL constructor throws MalformedURLException on an empty string, so the avatar is
        // set only when profile_image is present.
        if (userData.profile_image.isNullOrEmpty().not())
            userInfo.avatar = URL(userData.profile_image)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activities, container, false)
    }

    /**
     * Runs once the host activity exists, so mActivity and the synthetic views are available; the
     * first fetch starts before the listeners are attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
        setUpViewListener()
    }

    /**
     * Clears both lists and builds a fresh adapter each time it runs, which is why
     * callCancelAppointmentApi can call it to reload everything after a cancellation.
     */
    private fun setUpDataWithView() {
        notificationList.clear()
        parentChildrenList.clear()
        recyclerViewNotification?.layoutManager = LinearLayoutManager(mActivity)
        dashboardNotificationListAdapter =
            DashboardNotificationListAdapter(notificationList, mActivity as MainActivity, this)
        recyclerViewNotification?.adapter = dashboardNotificationListAdapter
        fetchNotificationData()
    }

    private fun setUpViewListener() {
        // When offline, the spinner is just stopped and no request is made, so the list already on
        // screen stays as it is.
        swipeRefreshLayout?.setOnRefreshListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                fetchNotificationData()
            } else
                swipeRefreshLayout?.isRefreshing = false
        }

        // Retry is visible only for the no-internet message (see showErrorLayout), so this path
        // always re-checks connectivity first.
        textViewRetry?.setOnClickListener { fetchNotificationData() }

    }


    /**
     * The offline branch passes the exact no-internet string, which is the one message that makes
     * showErrorLayout reveal the Retry button.
     */
    private fun fetchNotificationData() {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg())
            callNotificationListApi(SharedPreferenceManager.getUserId(mActivity))
        else
            showErrorLayout(getString(R.string.no_internet_connection))
    }

    /**
     * Outcomes: a success with a non-empty activities list fills the list, stores the children and
     * hides the error panel; a success with a null body or empty list shows the no-notification
     * message; 401 goes to handleAuthorizationFailed; other codes show the parsed server error; a
     * thrown error shows a generic dialog. The loader is dismissed on every path.
     */
    private fun callNotificationListApi(parentId: String) {
        showLoader()
        // The request runs on the io scheduler and results arrive on the main thread, which the
        // view updates inside subscribe need.
        disposableGetNotificationList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetDashboardNotificationList(parentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // The null checks run first and short-circuit, so the !! on isNotEmpty is
                    // reached only once body and activities are known to be non-null.
                    if (response.body() != null
                        && response.body()?.activities != null
                        && response.body()?.activities?.isNotEmpty()!!
                    ) {
                        mActivity?.runOnUiThread {
                            setDashboardNotificationData(
                                response.body() ?: DashboardNotificationResponse()
                            )
                        }
                        // The list is replaced, not merged; a missing parent_children field yields
                        // an empty list, which makes booking fall back to a blank child.
                        parentChildrenList =
                            response.body()?.parent_children ?: ArrayList()
                        hideErrorLayout()
                    } else {
                        showErrorLayout(getString(R.string.you_don_t_have_any_notification_yet))
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message!!)
                }
                dismissLoader()
            }, {
                dismissLoader()
                showErrorDialog()
            })

    }

    /**
     * Hides the list and the swipe layout and shows the message panel; it also stops the spinner
     * so a pull-to-refresh that ends in an error does not keep spinning.
     */
    internal fun showErrorLayout(messages: String) {
        swipeRefreshLayout?.isRefreshing = false
        swipeRefreshLayout?.visibility = View.GONE
        recyclerViewNotification?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        // The choice is made by comparing message text, so Retry appears only when the caller
        // passed exactly the no-internet string; for example, the empty-list message hides it.
        if (messages == getString(R.string.no_internet_connection))
            textViewRetry?.visibility = View.VISIBLE
        else
            textViewRetry?.visibility = View.GONE
        textViewNoData?.text = messages
    }

    /**
     * Inverse of showErrorLayout; it also stops the refresh spinner left running by a swipe.
     */
    internal fun hideErrorLayout() {
        layoutNoInternet?.visibility = View.GONE
        recyclerViewNotification?.visibility = View.VISIBLE
        swipeRefreshLayout?.visibility = View.VISIBLE
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * A null activities list becomes empty; the whole adapter is redrawn because the list may
     * change size arbitrarily.
     */
    internal fun setDashboardNotificationData(response: DashboardNotificationResponse) {
        notificationList.clear()
        notificationList.addAll(response.activities ?: ArrayList())
        dashboardNotificationListAdapter?.notifyDataSetChanged()
    }

    /**
     * A card without child_id passes an empty string to the add-doctor screen.
     */
    override fun onAddDoctorButtonClick(item: ActivitiesDashboard) {
        startActivity(AddDoctorActivity.getIntent(mActivity, item.child_id ?: ""))
    }

    /**
     * Copies the card's doctor into a ChildDoctor, then looks up the card's child by id in
     * parentChildrenList and takes the first match. With a match, that shared Children object has
     * its name and image overwritten from the card. With no match, a new Children gets only the
     * name and image. With an empty list, the child stays entirely blank. MainActivity then loads
     * the doctor's clinics.
     */
    override fun onBookAnAppointmentButtonClick(item: ActivitiesDashboard) {
        val doctorDetails = ChildDoctor()
        doctorDetails.doctor_id = item.content?.doctor?.id ?: ""
        doctorDetails.doctor_name = item.content?.doctor?.name
        doctorDetails.doctor_profile_img = item.content?.doctor?.profile_image
        doctorDetails.specialization = item.content?.doctor?.specialization
        doctorDetails.education_ary = item.content?.doctor?.qualifications
        doctorDetails.doctor_gender = item.content?.doctor?.gender
        var childData = Children()
        if (parentChildrenList.isNotEmpty()) {
            for (item1 in parentChildrenList) {
                if (item.child_id == item1.id) {
                    childData = item1
                    break
                }
            }
            childData.name = item.content?.child?.name
            childData.profile_image = item.content?.child?.profile_image
        }
        mActivity?.getDoctorClinicList(doctorDetails, childData)
    }

    /**
     * Builds the same doctor details as booking, then opens the time-slot screen with the
     * appointment's start time converted to MMM dd yyyy form, its clinic id, schedule, clinic
     * name, the existing appointment and the card's resource_id. The other arguments are fixed
     * literals, the same for every card.
     */
    override fun onEditAppointmentButtonClick(item: ActivitiesDashboard) {
        val doctorDetails = ChildDoctor()
        doctorDetails.doctor_id = item.content?.doctor?.id ?: ""
        doctorDetails.doctor_name = item.content?.doctor?.name
        doctorDetails.doctor_profile_img = item.content?.doctor?.profile_image
        doctorDetails.specialization = item.content?.doctor?.specialization
        doctorDetails.education_ary = item.content?.doctor?.qualifications
        doctorDetails.doctor_gender = item.content?.doctor?.gender

        startActivity(
            AppointmentTimeSlotActivity.getIntent(
                mActivity as MainActivity,
                doctorDetails,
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

    /**
     * The request is sent only from the positive button; dismissing the dialog leaves the
     * appointment untouched.
     */
    override fun onCancelAppointmentButtonClick(item: ActivitiesDashboard) {
        AppAndroidUtils.openAlertDialog(
            mActivity as MainActivity,
            "Cancel an appointment?",
            "Are you sure want to cancel an appointment?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    // The activity's resource_id serves as the appointment id, for editing as for cancellation.
                    callCancelAppointmentApi(item.resource_id ?: "")
                }
            })
    }

    override fun onHandoutItemClick(item: ActivitiesDashboard) {
        // The elvis applies only to the else branch: non-HTML handouts with a null file open an
        // empty URL, while HTML handouts always get the fixed base joined with the slug.
        val url =
            if (item.content?.handout_type == "HTML") "https://api.handouts.example/public_handout/" + item.content?.slug else item.content?.file
                ?: ""
        startActivity(WebViewActivity.getIntent(mActivity, url, item.content?.name.toString(), item.content?.handout_type.toString()))
    }

    /**
     * The Pair carries the adapter position first and the card second; the position is captured at
     * tap time and used again after the server confirms deletion.
     */
    override fun onDeleteHandoutCard(item: Pair<Int, ActivitiesDashboard>) {
        AppAndroidUtils.openAlertDialog(
            mActivity as MainActivity, "Delete Activity?", "Are you sure want to delete this activity?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    callDeleteActivityApi(
                        SharedPreferenceManager.getUserId(mActivity),
                        item.second.id ?: "", item.first
                    )
                }
            })
    }


    /**
     * Like and favourite share one helper; the fourth argument picks the endpoint, and isChecked
     * is the new state sent to the server.
     */
    override fun onClickOfLikeButton(isChecked: Boolean, item: Pair<Int, ActivitiesDashboard>) {
        callSetHandoutLikeFavouriteApi(
            item.second.content?.handout_id ?: "",
            item.second.child_id ?: "",
            isChecked,
            true,
            item.first
        )
    }

    override fun onClickOfFavouriteButton(
        isChecked: Boolean,
        item: Pair<Int, ActivitiesDashboard>
    ) {
        callSetHandoutLikeFavouriteApi(
            item.second.content?.handout_id ?: "",
            item.second.child_id ?: "",
            isChecked,
            false,
            item.first
        )
    }


    /**
     * Video-consultation and Home Care both pass type 2, Tele-consultation passes 1; any other
     * purpose, including a null appointment, does nothing.
     */
    override fun onConsultNowButtonClick(item: ActivitiesDashboard) {
        when (item.appointment?.purpose_of_visit) {
            "Video-consultation" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 2)
            }
            "Tele-consultation" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 1)
            }
            "Home Care" -> {
                callAPIStartConsultationCall(item, item.appointment?.id, 2)
            }

        }
    }

    /**
     * A missing payment link is passed on as an empty string.
     */
    override fun onPayNowButtonClick(item: ActivitiesDashboard) {
        AppAndroidUtils.hideKeyboard(mActivity)
        val paymentUrl = item.appointment?.teleconsultation_payment_link ?: ""
        startActivity(PayNowActivity.getIntent(mActivity, paymentUrl, "Consultation Payment"))
    }

    /**
     * Acts only on cards titled "Chat Notification". A doctor already cached locally with a uid
     * opens the chat directly; otherwise the Firebase helper is asked to find the doctor with
     * action "action_chat", an empty link and type 0, using mWaitDialog while it works.
     */
    override fun onChatNowButtonClick(item: ActivitiesDashboard, position: Int) {
        if (item.title == "Chat Notification") {
            val user = RealmHelper.getInstance().getUserById(item.content?.doctor?.id)
            if (user != null && !user?.uid.isNullOrEmpty()) {
                user?.let {
                    FirebaseUserHelper.openChatActivity(
                        (mActivity as AppCompatActivity?),
                        it.uid
                    )
                }
            } else {
                FirebaseUserHelper.getUserFromFirebaseCallAndChat(
                    (mActivity as AppCompatActivity?),
                    "action_chat",
                    item.content?.doctor?.id, "", 0, mWaitDialog
                )
            }
        }
    }

    /**
     * A card without a prescription file does nothing.
     */
    override fun onViewPrescriptionClick(item: ActivitiesDashboard) {
        item.content?.file?.let {
            mActivity?.openInvoicePrescriptionActivity(
                it,
                getString(R.string.prescriptions)
            )
        }
    }

    /**
     * A card without an invoice file does nothing.
     */
    override fun onViewInvoiceClick(item: ActivitiesDashboard) {
        item.content?.invoice_file?.let {
            mActivity?.openInvoicePrescriptionActivity(
                it,
                getString(R.string.hint_invoice)
            )
        }
    }

    /**
     * Called from the handout path of the adapter; toString turns a null link or type into the
     * text "null" rather than failing.
     */
    override fun onHandoutClick(item: HandoutData) {
        startActivity(
            WebViewActivity.getIntent(
                mActivity,
                item.shareable_link.toString(),
                getString(R.string.hint_handout_detail), item.handout_type.toString()
            )
        )
    }


    /**
     * A null or non-positive appointment id only shows a toast, with no dialog. After
     * confirmation, a locally cached doctor with a uid is called directly, otherwise it is first
     * fetched through Firebase. In both cases is_ios_doctor_app picks the helper, and a null flag
     * counts as false.
     */
    private fun callAPIStartConsultationCall(item: ActivitiesDashboard, id: Long?, type: Int) {
        if (id != null && id > 0) {
            AppAndroidUtils.openAlertDialog(
                mActivity as MainActivity,
                "Consultation Call",
                "Are you sure want to start call?",
                object : AppAndroidUtils.OnAlertDialogSelectListener {
                    override fun onPositiveButtonClick() {
                        val user = RealmHelper.getInstance().getUserById(item?.content?.doctor?.id)
                        if (user != null && !user?.uid.isNullOrEmpty()) {
                            if (item?.appointment?.is_ios_doctor_app == true) {
                                FirebaseUserHelper.startOutGoingCallForIOSDoctor(
                                    mActivity,
                                    user,
                                    item,
                                    id,
                                    type,
                                    mWaitDialog
                                )
                            } else {
                                FirebaseUserHelper.openOutgoingCallActivity(
                                    mActivity,
                                    user,
                                    item?.appointment?.show_video_consultation_link,
                                    type
                                )
                            }
                        } else {
                            if (item?.appointment?.is_ios_doctor_app == true) {
                                FirebaseUserHelper.getIOSUserFromFirebaseCall(
                                    mActivity,
                                    item,
                                    id,
                                    type,
                                    mWaitDialog
                                )
                            } else {
                                FirebaseUserHelper.getUserFromFirebaseCallAndChat(
                                    (mActivity as AppCompatActivity?),
                                    "action_call",
                                    item?.content?.doctor?.id, item?.appointment?.show_video_consultation_link, type, mWaitDialog
                                )
                            }
                        }
                    }
                })
        } else {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_something_went_wrong))
        }
    }

    /**
     * Unlike delete and cancel, being offline here shows a toast rather than the no-internet
     * dialog.
     */
    private fun callSetHandoutLikeFavouriteApi(
        handoutId: String,
        childId: String,
        isMarked: Boolean,
        isLike: Boolean,
        position: Int
    ) {
        if (!NetworkUtilities.isInternet(mActivity)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        showLoader()
        disposableSetLikeFavourite =
            (if (isLike)
                RetrofitApiClient.createService(ApiInterface::class.java).callSetLike(
                    handoutId,
                    HandoutSetLikeRequest(childId, isMarked)
                )
            else
                RetrofitApiClient.createService(ApiInterface::class.java).callSetFavourite(
                    handoutId,
                    HandoutSetFavouriteRequest(childId, isMarked)
                ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Replaces only the handout of the card at the tapped position with the
                        // server's copy; the position must still match the same card, since the
                        // list is not searched by id.
                        showToast(response.body()?.message)
                        val updateData = notificationList[position]
                        updateData.handout = response.body()?.handout
                        dashboardNotificationListAdapter?.notifyDataSetChanged()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showAPIErrorDialog(error.message)
                    }
                    dismissLoader()
                }, {
                    dismissLoader()
                    showErrorDialog()
                })
    }

    /**
     * On success, the card is removed at the position captured when the dialog opened, and the
     * adapter is notified of both the removal and a full data change.
     */
    private fun callDeleteActivityApi(
        parentId: String,
        activityId: String,
        itemPosition: Int
    ) {
        if (!NetworkUtilities.isInternet(mActivity)) {
            showNoInternetDialog()
            return
        }
        showLoader()
        disposableDeleteActivity = RetrofitApiClient.createService(ApiInterface::class.java)
            .callDeleteDashboardActivity(parentId, activityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    showToast(response.body()?.message)
                    notificationList.removeAt(itemPosition)
                    dashboardNotificationListAdapter?.notifyItemRemoved(itemPosition)
                    dashboardNotificationListAdapter?.notifyDataSetChanged()
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message!!)
                }
                dismissLoader()
            }, {
                dismissLoader()
                showErrorDialog()
            })
    }

    /**
     * Called with the card's resource_id after the user confirms in
     * onCancelAppointmentButtonClick.
     */
    private fun callCancelAppointmentApi(appointmentId: String) {
        if (!NetworkUtilities.isInternet(mActivity)) {
            showNoInternetDialog()
            return
        }
        showLoader()
        disposableCancelAppointment = RetrofitApiClient.createService(ApiInterface::class.java)
            .callCancelAppointment(appointmentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // A successful cancel reloads the whole feed through setUpDataWithView,
                    // because the server may change or add cards beyond the one tapped.
                    showToast(response.body()?.message)
                    dismissLoader()
                    setUpDataWithView()
                } else if (response.code() == 401) {
                    // Each branch dismisses the loader before its follow-up, so the dialog or
                    // reload is not hidden behind the loader.
                    dismissLoader()
                    handleAuthorizationFailed()
                } else {
                    dismissLoader()
                    val error = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message!!)
                }
            }, {
                dismissLoader()
                showErrorDialog()
            })
    }

    /**
     * Disposing drops any response still in flight, so its toast and list update never happen; the
     * loader is dismissed as well so it cannot outlive the screen.
     */
    override fun onStop() {
        super.onStop()
        disposableCancelAppointment?.dispose()
        disposableGetNotificationList?.dispose()
        disposableSetLikeFavourite?.dispose()
        disposableDeleteActivity?.dispose()
        disposableCallInitiate?.dispose()

        dismissLoader()
    }

}
