/*
 * Lets the user pick up to five images, videos or PDFs, uploads each through AWSFileUtils and, on
 * save, posts them as dated records for a child. Picker results arrive in onActivityResult, which
 * fills localImagesList as a queue of local paths and starts the first upload. onSuccess and
 * onError take each next path from that queue, and the uploaded URLs gather in imagesList, which
 * the adapter shows. selectedFileType is shared state: each finished upload stores the type
 * current at that moment in recordTypes, and the save button reads it back when it builds the
 * request.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.soldarel.connect.R
import com.soldarel.connect.adapters.MultipleRecordsListAdapter
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.utils.FileUtils
import com.soldarel.connect.chat.utils.Glide4Engine
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.model.Image
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.model.medicalHistory.AddRecordRequest
import com.soldarel.connect.model.medicalHistory.Record
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import com.soldarel.connect.util.file.AppFileUtils
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_records.*
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.Calendar

class AddRecordsActivity : BaseActivity(), AWSFileUtils.OnAwsImageUploadListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Holds the pending add-records request so that onDestroy can dispose it.
     */
    private var disposableAddRecords: Disposable? = null
    private lateinit var recordsListAdapter: MultipleRecordsListAdapter
    private var recordDate = ""
    /**
     * Holds uploaded URLs, not local paths. The adapter gets this same instance, so
     * notifyDataSetChanged in onSuccess shows new entries, and its size enforces the five-record
     * limit.
     */
    private var imagesList = ArrayList<String>()
    /**
     * Acts as a stack of local paths still waiting to upload; the last element is always taken
     * first.
     */
    private var localImagesList = ArrayList<String>()
    /**
     * Maps each uploaded URL to "Image", "Video" or "PDF".
     */
    private val recordTypes = HashMap<String, String>()

    companion object {
        // A null childId is stored in the extra as is; onCreate turns it into an empty string.
        fun getIntent(activity: Activity, childId: String?): Intent {
            val intent = Intent(activity, AddRecordsActivity::class.java)
            intent.putExtra("child_id", childId)
            return intent
        }
    }

    private var selectedImagesList = ArrayList<Image>()


    private val REQUEST_CODE_DOCUMENT = 126
    private val PICK_GALLERY_REQUEST = 4215
    private var selectedFileType: String = ""

    private var childId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_records)

        setUpActivityToolBar(getString(R.string.add_records))
        childId = intent.extras?.getString("child_id") ?: ""
        setUpDataWithView()

    }

    private fun setUpDataWithView() {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.CENTER
        recyclerViewRecords.layoutManager = layoutManager
        // Passing imagesList itself, not a copy, is what keeps the list and the adapter in step.
        recordsListAdapter = MultipleRecordsListAdapter(imagesList, this)
        recyclerViewRecords.adapter = recordsListAdapter

        buttonUploadFile.setOnClickListener {
            // This check counts only uploads that have finished, so a selection made while earlier
            // uploads are still queued is still capped by the size check in onSuccess.
            if (imagesList.size >= 5) {
                showToast("You can't select more than 5 images.")
                return@setOnClickListener
            }
            showRecordTypeDialog()
        }

        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        // These are vars because the picker callback below overwrites them, so reopening the
        // dialog starts on the date chosen last time.
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        var day = c.get(Calendar.DAY_OF_MONTH)
        // Fills the field with today's date at once, so the empty-date check on save only fails if
        // the text is cleared some other way.
        setSelectedDate(day, month, year)
        editTextDate.setOnClickListener {

            // Create a new instance of DatePickerDialog
            val datePickerDialog =
                DatePickerDialog(
                    this,
                    DatePickerDialog.OnDateSetListener { view, selectedYear, monthOfYear, dayOfMonth ->
                        setSelectedDate(dayOfMonth, monthOfYear, selectedYear)
                        year = selectedYear
                        month = monthOfYear
                        day = dayOfMonth
                    },
                    year,
                    month,
                    day
                )
            val datePicker = datePickerDialog.datePicker
            // Sets the upper bound to the current moment, so a future date can't be picked.
            datePicker.maxDate = Calendar.getInstance().timeInMillis
            datePickerDialog.show()

        }

        buttonSave.setOnClickListener {

            // The checks run in order: the date first, then at least one uploaded file. Either
            // failure returns before any record or request is built.
            if (TextUtils.isEmpty(editTextDate.text)) {
                showToast("Please select the date.")
                return@setOnClickListener
            }
            if (imagesList.isEmpty()) {
                showToast("Please select at least 1 record image.")
                return@setOnClickListener
            }
            val recordList = ArrayList<Record>()
            val uniqueId = SharedPreferenceManager.getUniqueId(this)
            for (imagePath in imagesList) {
                // Each record gets the type that was current when its upload finished.
                val record = Record(
                    imagePath,
                    "", "Record", recordTypes[imagePath] ?: selectedFileType,
                    AppAndroidUtils.getUTCDateFromyyyyMMdd(recordDate),
                    uniqueId
                )
                recordList.add(record)
            }
            // The user id and unique id come from shared preferences; childId comes from the
            // launching intent.
            callAddRecordApi(SharedPreferenceManager.getUserId(this), childId, recordList)
        }
    }

    /**
     * Item index 0 opens the Matisse gallery for images and videos, and index 1 opens the system
     * document picker for PDFs.
     */
    private fun showRecordTypeDialog() {
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle(resources.getString(R.string.txt_capture_image_selection))
        alertDialog.setItems(
            arrayOf(
                "Image & Video",
                "PDF",
            )
        ) { dialogInterface, which ->
            when (which) {
                0 -> {
                    selectVideo()
                }
                1 -> {
                    selectPDFFile()
                }
            }
            dialogInterface.dismiss()
        }
        alertDialog.show()
    }

    private fun selectVideo() {
        val perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Both storage permissions must already be granted; otherwise EasyPermissions asks for
        // them and the picker does not open here.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            Matisse.from(this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(5)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(Glide4Engine())
                .forResult(PICK_GALLERY_REQUEST);
        } else {
            // The grant callback opens this picker again.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *perms
            )
        }
    }

    /**
     * Opens ImagePicker with the Config.RC_PICK_IMAGES request code, which the first branch of
     * onActivityResult handles; selectedImagesList is passed as the preselected images.
     */
    private fun selectImage() {
        val perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (EasyPermissions.hasPermissions(this, *perms)) {
            ImagePicker.with(this) //  Initialize ImagePicker with activity
                .setFolderMode(true) //  Set folder mode
                .setFolderTitle("Album") //  Folder title
                .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                .setDirectoryName("Upload Record") //  Folder name
                .setMultipleMode(true) //  Set multi mode
                .setShowNumberIndicator(true) //  Show number indicator on image tile
                .setMaxSize(5) //  Max image selection count
                .setLimitMessage("You can select up to 5 images") //  Selection limit message
                .setSelectedImages(selectedImagesList) //  Selected images
                .setRequestCode(Config.RC_PICK_IMAGES) //  Set request code
                .start() //  Start ImagePicker
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *perms
            )
        }
    }

    private fun selectPDFFile() {
        val mimeTypes = arrayOf("application/pdf")

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
        if (mimeTypes.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }

        startActivityForResult(
            Intent.createChooser(intent, "ChooseFile"), REQUEST_CODE_DOCUMENT
        )
    }

    /**
     * monthOfYear is zero-based, as Calendar and DatePicker give it, so it is shifted by one: 10
     * shows as 11. The field reads day/month/year while recordDate keeps year-month-day for
     * getUTCDateFromyyyyMMdd.
     */
    fun setSelectedDate(dayOfMonth: Int, monthOfYear: Int, selectedYear: Int) {
        editTextDate.setText(
            "${AppAndroidUtils.checkDigit(dayOfMonth)}/" + "${AppAndroidUtils.checkDigit(monthOfYear + 1)}/" + "${selectedYear}"
        )
        recordDate = "$selectedYear-${AppAndroidUtils.checkDigit(monthOfYear + 1)}-${
            AppAndroidUtils.checkDigit(dayOfMonth)
        }"
    }

    private fun callAddRecordApi(userId: String, childId: String, records: List<Record>) {
        // Checks the network before the loader is shown, so an offline tap only shows a toast.
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        val request = AddRecordRequest(records)
        Gson().toJson(request)
        System.out.print("")
        showLoader()
        disposableAddRecords = RetrofitApiClient.createService(ApiInterface::class.java)
            .callAddRecords(userId, childId, request)
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it.isSuccessful) {
                        val body = it.body()
                        showToast(body?.message)
                        val returnIntent = Intent()
                        // Returns tab_type 1 with RESULT_OK to the caller before the screen
                        // closes.
                        returnIntent.putExtra("tab_type", 1)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    } else {
                        // A 401 goes to handleAuthorizationFailed; any other failed status shows
                        // the message that ErrorUtils parses from the error body.
                        if (it.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val apiError: APIError = ErrorUtils.parseError(it)
                            showToast(apiError.message)
                        }
                    }
                    // Runs on both the success and the error-status paths; the onError lambda
                    // below dismisses the loader on its own.
                    dismissLoader()
                },
                {
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                }
            )
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Whichever request code granted the permissions, the Matisse picker is what reopens.
        selectVideo()
    }

    /**
     * A denial leaves the screen as it was and opens no picker.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults,
            this
        )
    }


    /**
     * Three independent checks run in turn: ImagePicker images, a picked document and Matisse
     * gallery items. Each one that matches replaces the queue and starts its last path uploading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RC_PICK_IMAGES must match the request code passed to ImagePicker in selectImage.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, Config.RC_PICK_IMAGES)) {
            val listPath = ArrayList<String>()
            // shouldHandleResult has already accepted data for this request code, so a list is
            // expected here.
            val images = ImagePicker.getImages(data)!!
            for (image in images) {
                listPath.add(image.path)
            }
            localImagesList = listPath
            if (listPath.isNotEmpty()) {
                // Takes the last picked path, uploads it and pops it. onSuccess or onError then
                // carries on through the rest.
                val file: File = File(localImagesList.get(listPath.size - 1))
                uploadFile(file)
                localImagesList.removeAt(listPath.size - 1)
                selectedFileType = "Image"
            }
        }

        if (requestCode == REQUEST_CODE_DOCUMENT && resultCode == RESULT_OK && data != null) {
            val uri: Uri = data.data!!
            val type: String? = contentResolver.getType(uri)
            // The content resolver's MIME type decides acceptance; any type containing
            // "application" passes, and a null type shows the cannot-open message.
            if (type != null && type.contains("application")) {
                // getRealPath turns the content URI into a file path, because AWSFileUtils works
                // on a file path.
                val path = AppFileUtils.getRealPath(this, uri)
                // A null or empty path also shows the cannot-open message and leaves
                // selectedFileType unchanged.
                if (!path.isNullOrEmpty()) {
                    localImagesList = arrayListOf(path)
                    if (localImagesList.isNotEmpty()) {
                        val file: File = File(localImagesList.get(localImagesList.size - 1))
                        uploadFile(file)
                        localImagesList.removeAt(localImagesList.size - 1)
                    }
                    selectedFileType = "PDF"
                } else {
                    AppAndroidUtils.showLongToastMessage(getString(R.string.cannot_open_this_file))
                }
            } else {
                AppAndroidUtils.showLongToastMessage(getString(R.string.cannot_open_this_file))
            }
        }
        if (requestCode == PICK_GALLERY_REQUEST && resultCode == RESULT_OK) {
            val listPath = Matisse.obtainPathResult(data)
            for (path in listPath) {
                // If any picked path is missing on disk, a toast is shown and the method returns
                // before the queue is touched, so nothing from this pick is uploaded.
                if (!FileUtils.isFileExists(path)) {
                    Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Only the first path sets the type, so every item in a mixed pick gets "Video" or
            // "Image" depending on which came first.
            if (FileUtils.isPickedVideo(listPath[0])) {
                selectedFileType = "Video"
            } else {
                selectedFileType = "Image"
            }
            localImagesList = listPath as ArrayList<String>
            if (listPath.isNotEmpty()) {
                val file: File = File(localImagesList.get(listPath.size - 1))
                uploadFile(file)
                localImagesList.removeAt(listPath.size - 1)
            }
        }
    }


    private fun uploadFile(file: File) {
        val strFilePath = file.absolutePath
        // Registers this activity as the listener, so each upload reports back through onSuccess,
        // onError and the progress callbacks below.
        val uploaderWithTransferUtility = AWSFileUtils(this, strFilePath, this)
        uploaderWithTransferUtility.beginUpload()
    }

    /**
     * Uploads run one at a time: each success appends the returned URL and starts the next path
     * popped from the end of localImagesList while fewer than 5 records are held. Picking
     * [a, b, c] uploads c, then b, then a, so
     * imagesList ends in that order.
     */
    override fun onSuccess(imgUrl: String) {
        imagesList.add(imgUrl)
        // Stores the type current now, keyed by URL, so a later pick of another type doesn't
        // change the records already uploaded.
        recordTypes[imgUrl] = selectedFileType
        recordsListAdapter.notifyDataSetChanged()
        // Stops taking the queue once five URLs are held; any remaining local paths stay in
        // localImagesList until the next pick replaces it.
        if (localImagesList.isNotEmpty() && imagesList.size < 5) {
            val file: File = File(localImagesList.get(localImagesList.size - 1))
            uploadFile(file)
            localImagesList.removeAt(localImagesList.size - 1)
        }
    }

    /**
     * The failed file is left out and, as after a success, the next path still queued is uploaded.
     */
    override fun onError(errorMsg: String) {
        showToast(errorMsg)
        if (localImagesList.isNotEmpty() && imagesList.size < 5) {
            val file: File = File(localImagesList.get(localImagesList.size - 1))
            uploadFile(file)
            localImagesList.removeAt(localImagesList.size - 1)
        }
    }

    /**
     * Shows the activity's own loader while an upload is running.
     */
    override fun showProgressDialog() {
        showLoader()
    }

    override fun hideProgressDialog() {
        dismissLoader()
    }

    override fun onDestroy() {
        // Disposing stops the subscriber from running toasts, setResult or finish on an activity
        // that is already gone.
        disposableAddRecords?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed, so the slide-down animation applies to the finishing
        // activity.
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down_info);
    }
}
