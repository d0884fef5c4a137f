/*
 * Shows medical-history records passed in the launching intent as a swipeable pager, one fragment
 * per record, with a page counter, a test date and a delete button shown only for some records.
 * The companion's getIntent packs the child id, starting position, origin flag and record list,
 * and setUpDataWithView reads them back in onCreate, builds the pager and wires the listeners.
 * selectedPosition is shared state: the intent sets it, page swipes update it, and the delete
 * action reads it. Deleting asks for confirmation, then calls callDeleteRecordApi, which returns
 * RESULT_OK and closes on success. Downloading first checks the storage permission through
 * EasyPermissions, then fetches and opens the file of the page on screen.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorPagerAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.MedicalHistoryDetailFragment
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.soldarel.connect.util.file.DownloadFile
import com.soldarel.connect.util.file.FileOpen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_medical_history_detail.*
import pub.devrel.easypermissions.EasyPermissions

class MedicalHistoryDetailActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var pagerAdapter: DoctorPagerAdapter
    var childId = ""
    /**
     * Index into recordsList of the page on screen; it starts from the intent extra and is
     * replaced in onPageSelected.
     */
    var selectedPosition = 0
    lateinit var recordsList: ArrayList<HistoryData>
    /**
     * Kept so onDestroy can dispose the delete request and stop its callbacks from running after
     * the activity is gone.
     */
    private var disposableDeleteRecords: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_history_detail)
        setUpDataWithView()
    }

    override fun onDestroy() {
        disposableDeleteRecords?.dispose()
        super.onDestroy()
    }


    private fun setUpDataWithView() {

        // This literal key must match the one written in getIntent; a missing extra becomes an
        // empty id.
        childId = intent.extras?.getString("child_id") ?: ""
        selectedPosition = intent?.getIntExtra(ARG_SELECTED_POSITION, 0) ?: 0
        val isFromRecord = intent?.getBooleanExtra(ARG_IS_RECORDS, false) ?: false
        // A missing list becomes an empty ArrayList, which the check below turns into an immediate
        // finish.
        recordsList = intent?.getParcelableArrayListExtra(ARG_RECORDS) ?: ArrayList()

        // Nothing to show without a record.
        if (recordsList.isEmpty()) {
            finish()
            return
        }
        // The title always uses the first record's type, and onPageSelected never changes it.
        textViewRecordType.text = recordsList[0].record_type ?: ""
        // The button shows only when the screen was opened from records and uploaded_by_user is
        // true; a null flag counts as false. The type check further down can still hide it.
        if (isFromRecord) {
            if (recordsList[selectedPosition].uploaded_by_user == true) {
                imageViewDeleteRecord.visibility = View.VISIBLE
            } else {
                imageViewDeleteRecord.visibility = View.GONE
            }
        } else {
            imageViewDeleteRecord.visibility = View.GONE
        }
        // Each record goes to its own fragment under the "MODEL" key, so pager index i matches
        // recordsList[i].
        val mutableList = ArrayList<MedicalHistoryDetailFragment>()
        for (records in recordsList) {
            val fragment = MedicalHistoryDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("MODEL", records)
            fragment.arguments = bundle
            mutableList.add(fragment)
        }
        viewPagerMedicalHistory?.removeAllViews()
        viewPagerMedicalHistory?.invalidate()

        pagerAdapter = DoctorPagerAdapter(supportFragmentManager, mutableList)
        viewPagerMedicalHistory?.adapter = pagerAdapter
        viewPagerMedicalHistory?.currentItem = selectedPosition
        // The counter is 1-based: starting at position 2 of 5 records shows "3 / 5".
        textViewCount?.text = (selectedPosition + 1).toString() + " / " + mutableList.size.toString()

        // The first date is set only when test_date is non-empty; otherwise the layout's text is
        // left as it is.
        if (recordsList[selectedPosition].test_date?.isNotEmpty() == true) {
            textViewDate?.text = AppAndroidUtils.getDateFromUTC(recordsList[selectedPosition].test_date!!)
        }

        viewPagerMedicalHistory?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(selectedPage: Int) {
                selectedPosition = selectedPage
                val pageType = recordsList[selectedPage].record_type
                // The comparison ignores case, so "prescription" also matches; a null record_type
                // matches none of the three.
                val isProtectedType = pageType.equals("Medical-certificate", true) || pageType.equals("Leave-certificate", true) || pageType.equals("Prescription", true)
                // Example: a user-uploaded "Lab" record opened from records shows the button, but
                // a user-uploaded "Prescription" hides it.
                imageViewDeleteRecord.visibility = if (isFromRecord && recordsList[selectedPage].uploaded_by_user == true && !isProtectedType) View.VISIBLE else View.GONE
                textViewCount?.text = (selectedPage + 1).toString() + " / " + mutableList.size.toString()
                textViewDate?.let {
                    val testDate = recordsList[selectedPage].test_date
                    // Unlike the first setup, an empty date here clears the text, so a swipe never
                    // leaves the previous page's date showing.
                    it.text = if (testDate.isNullOrEmpty()) "" else AppAndroidUtils.getDateFromUTC(testDate)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })

        // Certificates and prescriptions can't be deleted from here
        if (recordsList[selectedPosition].record_type.equals("Medical-certificate", true)) {
            imageViewDeleteRecord.visibility = View.GONE
        } else if (recordsList[selectedPosition].record_type.equals("Leave-certificate", true)) {
            imageViewDeleteRecord.visibility = View.GONE
        } else if (recordsList[selectedPosition].record_type.equals("Prescription", true)) {
            imageViewDeleteRecord.visibility = View.GONE
        }

        imageViewDeleteRecord.setOnClickListener {
            AppAndroidUtils.openAlertDialog(this@MedicalHistoryDetailActivity, getString(R.string.popup_delete_record_title),
                    getString(R.string.popup_delete_record_msg), object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                        // Uses selectedPosition, so the page on screen is the one deleted; a null
                        // record id is sent as an empty string.
                        callDeleteRecordApi(SharedPreferenceManager.getUserId(this@MedicalHistoryDetailActivity), childId, recordsList[selectedPosition].id ?: "")
                    } else {
                        showNoInternetDialog()
                    }
                }

            })
        }

        llBack?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@MedicalHistoryDetailActivity)
            onBackPressed()
        }
    }

    fun callDeleteRecordApi(parentId: String, childId: String, recordId: String) {

        showLoader()
        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // the UI calls below must run.
        disposableDeleteRecords = RetrofitApiClient.createService(ApiInterface::class.java).callDeleteRecords(parentId, childId, recordId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                { response ->
                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        // Tells the calling activity that a record was deleted before this screen
                        // closes.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (response.code() == 401) {
                        // A 401 gets this fixed message instead of the parsed error body used for
                        // other failures.
                        showAPIErrorDialog("You don't have permission to delete this record.")
                    } else {
                        val apiError = ErrorUtils.parseError(response)
                        showAPIErrorDialog(apiError.message)
                    }
                    dismissLoader()
                }
        ) { throwable ->
            dismissLoader()
            // Network or parsing failures land here, and a generic error dialog is shown instead
            // of a server message.
            showErrorDialog()
        }
    }

    fun onDashboardButtonClick(view: View) {
        onBackPressed()
    }

    fun onDownloadButtonClick(view: View) {
        checkStoragePermissionAndDownload()
    }

    fun checkStoragePermissionAndDownload() {
        // The download goes ahead only once this single storage permission is held.
        val perms = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
        if (EasyPermissions.hasPermissions(this, *perms)) {
            downloadFileFromServer()
        } else {
            // The request code REQUEST_CODE_PERMISSION is not checked in the callbacks. Any grant for this activity
            // starts the download.
            EasyPermissions.requestPermissions(this, getString(R.string.msg_runtime_permission), AppAndroidUtils.REQUEST_CODE_PERMISSION, *perms)
        }
    }

    /**
     * Called once the storage permission is granted; downloads the current record's file.
     *
     * @param requestCode The request code passed in {@link EasyPermissions#requestPermissions(android.app.Activity, String, int, String...)}
     * @param perms       The requested permissions. Never null.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        downloadFileFromServer()
    }

    private fun downloadFileFromServer() {
        // Reads the pager's current item rather than selectedPosition; both follow the page on
        // screen.
        val pagerPosition = viewPagerMedicalHistory.currentItem
        var url = recordsList[pagerPosition].file ?: ""
        // A missing or blank file URL ends the download silently, with no message to the user.
        if (url.isNotBlank()) {
            try {
                val downloadFileFromUrl: DownloadFile? = DownloadFile(this, object : DownloadFile.IpdfDownloadListener {
                    override fun onPdfDownloadSuccess(file: File) {
                        // The downloaded file is handed straight to FileOpen, which opens it from
                        // this activity.
                        FileOpen.openFile(this@MedicalHistoryDetailActivity, file)
                    }
                })
                downloadFileFromUrl?.execute(url)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called when the storage permission is denied; nothing is done.
     *
     * @param requestCode The request code passed in.
     * @param perms       The requested permission list. Never null.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

    }

    /**
     * Passes the system result on to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    companion object {

        /**
         * Builds the only intent shape setUpDataWithView understands; selectedPosition must be a
         * valid index into list, because it is used directly for lookups.
         */
        fun getIntent(activity: Activity, childId: String, selectedPosition: Int, list: ArrayList<HistoryData>, isFromRecord: Boolean): Intent {
            val starter = Intent(activity, MedicalHistoryDetailActivity::class.java)
            starter.putExtra("child_id", childId)
            starter.putExtra(ARG_SELECTED_POSITION, selectedPosition)
            starter.putExtra(ARG_IS_RECORDS, isFromRecord)
            starter.putParcelableArrayListExtra(ARG_RECORDS, list)
            return starter
        }

        /**
         * These keys are private, so getIntent is the only way to fill these extras from outside
         * the class.
         */
        private const val ARG_SELECTED_POSITION = "ARG_SELECTED_POSITION"
        private const val ARG_IS_RECORDS = "ARG_IS_RECORDS"
        private const val ARG_RECORDS = "ARG_RECORDS"

    }
}
