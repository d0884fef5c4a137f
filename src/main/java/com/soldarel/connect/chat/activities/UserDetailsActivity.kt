/*
 * Shows a chat contact's profile. The contact named by the "uid" extra is read from the local
 * Realm store and fills a collapsing app bar, the phone and status text, a mute switch and a
 * horizontal strip of media shared in that chat. The screen also loads the signed-in chat user's
 * medical history in two chained network calls, records and then invoices, and shows both in a
 * tabbed pager. The two request disposables and the isHistoryInterrupted flag carry state across
 * onCreate, onStop and onRestart, so a load cut off by stopping starts again when the screen
 * returns. Tapping the photo or the media row opens other screens with the same uid.
 */
package com.soldarel.connect.chat.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.adapters.PatientHistoryPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.chat.adapter.MediaHorizontalAdapter
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.utils.FireManager
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Listens to its own app bar's scroll offset, registered in onCreate, to toggle the created-by
 * line.
 */
class UserDetailsActivity : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener {

    private var appBar: AppBarLayout? = null
    private var toolbarLayout: CollapsingToolbarLayout? = null
    private var userImageToolbar: ImageView? = null

    private var aboutAndPhoneNumber: CardView? = null
    private var cardViewMedia: CardView? = null
    private var rlMedia: RelativeLayout? = null
    private var tvCountMedia: TextView? = null
    private var rvHorizontalMedia: RecyclerView? = null
    private var layoutMute: FrameLayout? = null
    private var switchMute: SwitchCompat? = null
    private var tvStatusDetails: TextView? = null
    private var tvNumberDetails: TextView? = null
    private var tvBlock: TextView? = null
    private var tvCreatedBy: TextView? = null
    private var tvMedicalHistory: TextView? = null
    private var tabLayoutPatientHistory: TabLayout? = null
    private var viewPagerPatientHistory : ViewPager? = null

    /**
     * Media messages of this chat, read once in onCreate. The same list object backs the adapter
     * and the count refreshed in onResume.
     */
    private var mediaList: List<Message>? = null
    private var adapter: MediaHorizontalAdapter? = null

    /**
     * Null when the Realm store has no user for the incoming uid. Each use goes through safe
     * calls, except the image load, which first checks imagePath.
     */
    var user: User? = null

    var toolbar: Toolbar? = null
    private var disposableGetRecordsList: Disposable? = null
    private var disposableGetInvoiceList: Disposable? = null
    /**
     * Set in onStop when a history request was still pending, and cleared in onRestart before the
     * load starts again.
     */
    private var isHistoryInterrupted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)

        // Must run before setSupportActionBar, because this is where the toolbar field is
        // assigned; otherwise a null toolbar would be passed.
        setUpDataWithView()

        setSupportActionBar(toolbar)
        appBar?.addOnOffsetChangedListener(this)

        val uid = intent.getStringExtra("uid")

        user = RealmHelper.getInstance().getUser(uid)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val userName = user?.userName


        toolbarLayout?.title = userName
        toolbar?.title = userName

        mediaList = RealmHelper.getInstance().getMediaInChat(user?.uid)
        val count = mediaList?.size
        tvCountMedia?.text = ""+count

        // count is an Int?, so a null list gives null here and leaves the card visible; only an
        // empty list hides it.
        if (count==0){
            cardViewMedia!!.visibility = View.GONE
        }

        // The child of this chat is the signed-in chat user: the chat account of that child.
        val chatChild = RealmHelper.getInstance().getUser(FireManager.getUid())
        tvMedicalHistory?.text = chatChild?.userName + " " + getString(R.string.hint_medical_history)

        tvNumberDetails?.text = user?.phone
        tvStatusDetails?.text = user?.status

        // With no chat for this contact, muting and chat media don't apply, so both sections are
        // hidden, even when the count above was non-zero.
        if (RealmHelper.getInstance().getChat(user?.uid) != null) {
            val chat = RealmHelper.getInstance().getChat(user?.uid)
            switchMute?.isChecked = chat.isMuted
        } else {
            layoutMute?.visibility = View.GONE
            cardViewMedia?.visibility = View.GONE
        }

        loadUserImageLocally()

        setAdapter()

        userImageToolbar?.setOnClickListener {
            if (!TextUtils.isEmpty(user?.imagePath)) {
                val intent = Intent(this, ProfilePhotoActivity::class.java)
                intent.putExtra("uid", user?.uid)
                startActivity(intent)
            }
        }

        rlMedia?.setOnClickListener {
            val intent = Intent(this, MediaGalleryActivity::class.java)
            intent.putExtra("uid", user?.uid)
            startActivity(intent)
        }

        tvCountMedia?.setOnClickListener {
            val intent = Intent(this, MediaGalleryActivity::class.java)
            intent.putExtra("uid", user?.uid)
            startActivity(intent)

        }

        // Attached after isChecked was set from the stored chat, so that initial state is not
        // written back. From here on, each toggle is saved to Realm for this uid.
        switchMute?.setOnCheckedChangeListener { buttonView, isChecked ->
            RealmHelper.getInstance().setMuted(user?.uid, isChecked);
        }


        // Runs only with a network. Otherwise both disposables stay null and onStop never marks
        // the history as interrupted. childId falls back to an empty string when the signed-in
        // user has no Realm record.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val parentId :String = SharedPreferenceManager.getUserId(this)
            val childId : String = chatChild?.id ?: ""
            callGetMedicalHistoryRecordsList(parentId = parentId,childId)
        }
    }


    /**
     * First of two chained requests. Work runs on the io scheduler and results arrive on the main
     * thread, where a successful records body is handed to the invoice request. A non-success
     * response shows the message parsed by ErrorUtils; a thrown error, such as a dropped
     * connection, shows the generic server error text. In both failure cases the pager is left as
     * it was.
     */
    private fun callGetMedicalHistoryRecordsList(parentId:String, childId: String) {

        disposableGetRecordsList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetMedicalHistoryRecords(
                parentId =parentId, childId = childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    callGetMedicalHistoryInvoiceList(parentId=parentId,childId =childId,response.body())

                } else {
                    val error = ErrorUtils.parseError(response)
                    AppAndroidUtils.showLongToastMessage(error.message!!)

                }

            }, { _ -> AppAndroidUtils.showLongToastMessage(getString(R.string.error_server_error_message)) })
    }

    /**
     * Second request. The pager is only built when both calls succeed, so the records passed in
     * and this body together feed one PatientHistoryPagerAdapter. Failures are reported the same
     * way as in the records call.
     */
    private fun callGetMedicalHistoryInvoiceList(parentId: String, childId: String, medicalHistoryRecords: GetMedicalHistoryRecords?) {

        disposableGetInvoiceList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetMedicalHistoryInvoice(
                parentId =parentId, childId = childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Drops child views from an earlier load before the new adapter is set, since
                    // onRestart can run this chain again on the same pager.
                    viewPagerPatientHistory?.removeAllViews()
                    viewPagerPatientHistory?.visibility = View.VISIBLE
                    tabLayoutPatientHistory?.visibility = View.VISIBLE

                    val adapter = PatientHistoryPagerAdapter(supportFragmentManager, medicalHistoryRecords!!,response.body()!!,true)
                    viewPagerPatientHistory?.adapter = adapter
                    viewPagerPatientHistory?.setPageTransformer(true, ZoomOutPageTransformer())
                    // Tab titles come from the adapter just set, so tabs are linked after it;
                    // currentItem 0 then opens the first tab.
                    tabLayoutPatientHistory?.setupWithViewPager(viewPagerPatientHistory)
                    viewPagerPatientHistory?.currentItem = 0

                } else {
                    val error = ErrorUtils.parseError(response)
                    AppAndroidUtils.showLongToastMessage(error.message!!)

                }

            }, { _ -> AppAndroidUtils.showLongToastMessage(getString(R.string.error_server_error_message)) })
    }

    override fun onResume() {
        super.onResume()
        // Redraws the strip when returning from the gallery or photo screens. The list itself is
        // not fetched again here.
        adapter!!.notifyDataSetChanged()
        if (mediaList != null) {
            tvCountMedia?.text = """${mediaList?.size}"""
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending requests are cancelled here; onRestart starts the medical history load again
        // when one was cancelled.
        if (disposableGetRecordsList?.isDisposed == false || disposableGetInvoiceList?.isDisposed == false)
            isHistoryInterrupted = true
        disposableGetRecordsList?.dispose()
        disposableGetInvoiceList?.dispose()
    }

    override fun onRestart() {
        super.onRestart()
        if (isHistoryInterrupted) {
            isHistoryInterrupted = false
            // The ids are read again rather than kept from onCreate. The chain restarts from the
            // records call because its body is needed for the invoice step.
            callGetMedicalHistoryRecordsList(SharedPreferenceManager.getUserId(this),
                RealmHelper.getInstance().getUser(FireManager.getUid())?.id ?: "")
        }
    }

    private fun setAdapter() {
        adapter = MediaHorizontalAdapter(this@UserDetailsActivity, mediaList, user)
        // Horizontal and not reversed. The adapter is kept in the field because onResume refreshes
        // it.
        rvHorizontalMedia?.layoutManager = LinearLayoutManager(this@UserDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
        rvHorizontalMedia?.adapter = adapter
    }


    private fun loadUserImageLocally() {
        if (!TextUtils.isEmpty(user?.imagePath)) {
            // Glide takes the stored path as its source. The empty check above also guards the !!
            // on user, because a null user makes the path null, which TextUtils.isEmpty treats as
            // empty.
            Glide.with(this).load(user!!.imagePath).into(userImageToolbar!!)
        }
    }

    private fun setUpDataWithView() {
        // Every view field is bound here, once, from activity_user_details; the rest of the class
        // reaches views only through these fields.
        appBar = findViewById(R.id.app_bar)
        toolbarLayout = findViewById(R.id.toolbar_layout)
        toolbar = findViewById(R.id.toolbar)
        userImageToolbar = findViewById(R.id.user_image_toolbar)
        cardViewMedia = findViewById(R.id.card_view_media)
        rlMedia = findViewById(R.id.rlMedia)
        tvCountMedia = findViewById(R.id.tv_count_media)
        rvHorizontalMedia = findViewById(R.id.rv_horizontal_media)
        layoutMute = findViewById(R.id.layout_mute)
        switchMute = findViewById(R.id.switch_mute)
        tvStatusDetails = findViewById(R.id.tv_status_details)
        tvNumberDetails = findViewById(R.id.tv_number_details)
        tvBlock = findViewById(R.id.tv_block)

        aboutAndPhoneNumber = findViewById(R.id.about_and_phone_number)

        tvCreatedBy = findViewById(R.id.tv_created_by)
        tvMedicalHistory = findViewById(R.id.tvMedicalHistory)

        tabLayoutPatientHistory = findViewById(R.id.tabLayoutPatientHistory)
        viewPagerPatientHistory = findViewById(R.id.viewPagerPatientHistory)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts like back. The method still returns the base class's result rather
            // than true.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Hide the "created by" line once the app bar is fully collapsed
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset runs from 0 when fully expanded down to minus totalScrollRange when
        // collapsed. With a range of 300, an offset of -300 hides the line, while -120 shows it.
        if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            tvCreatedBy?.visibility = View.GONE
        } else {
            tvCreatedBy?.visibility = View.VISIBLE
        }
    }
}
