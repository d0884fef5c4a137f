/*
 * Shows one invoice or prescription file whose path and title come in through the launching
 * intent, built by getIntent. Image paths are loaded inline with Glide, and the download controls
 * appear only once the image has loaded. A tap on download or on the open button checks the
 * network, then the storage permission, then runs DownloadFile and opens the resulting File. When
 * the permission is missing, EasyPermissions prompts for it and onPermissionsGranted restarts the
 * same download.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.file.DownloadFile
import com.soldarel.connect.util.file.FileOpen
import java.io.File
import kotlinx.android.synthetic.main.activity_invoice_prescription.*
import pub.devrel.easypermissions.EasyPermissions

class InvoicePrescriptionActivity : BaseActivity(),
    EasyPermissions.PermissionCallbacks {

    /**
     * Both fields fall back to an empty string when the extra is absent, so later checks test for
     * emptiness rather than null.
     */
    private var filePath: String = ""
    private var title: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_prescription)
        // The keys "MODEL" and "MODEL_LIST" must match the ones getIntent writes, or the screen
        // opens with an empty path and title.
        filePath =
            intent.extras?.getString("MODEL") ?: ""
        title =
            intent.extras?.getString("MODEL_LIST") ?: ""
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        setUpActivityToolBar(title)
        // With an empty path nothing is loaded, but the click listeners below are still attached;
        // downloadFileFromServer then shows the no-data toast.
        if (filePath.isNotEmpty()) {
            // PDFs are opened externally via the button; images are shown inline
            if (filePath.contains(".pdf")) {
                touchImageViewRecord.visibility = View.GONE
                progressBar.visibility = View.GONE
                buttonOpenInvoice.visibility = View.VISIBLE
            } else {
                touchImageViewRecord.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                buttonOpenInvoice.visibility = View.GONE
                // Disk and memory caching are both disabled, so each visit fetches the file again
                // from filePath.
                Glide.with(this)
                    .load(filePath).fitCenter()
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                    )
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On failure the progress bar and the download controls are hidden, so
                            // no download is offered for an image that did not display.
                            progressBar.visibility = View.GONE
                            view.visibility = View.GONE
                            llBottom.visibility = View.GONE
                            textViewDownload.visibility = View.GONE
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?, model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?, isFirstResource: Boolean
                        ): Boolean {
                            // The bottom bar and download link only become visible here, after a
                            // successful load.
                            progressBar.visibility = View.GONE
                            view.visibility = View.VISIBLE
                            llBottom.visibility = View.VISIBLE
                            textViewDownload.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(touchImageViewRecord)
            }
        }
        // Both listeners share one path: hide the keyboard, check the network, then check the
        // permission before downloading.
        textViewDownload.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@InvoicePrescriptionActivity)
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                checkStoragePermissionAndDownload()
            } else {
                showNoInternetDialog()
            }
        }
        // The safe call means a layout without this button just skips the listener.
        buttonOpenInvoice?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@InvoicePrescriptionActivity)
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                checkStoragePermissionAndDownload()
            } else {
                showNoInternetDialog()
            }
        }

    }


    private fun checkStoragePermissionAndDownload() {
        val perms =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // If the permission is already held, the download starts at once; otherwise it waits for
        // the onPermissionsGranted callback.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            downloadFileFromServer()
        } else {
            // REQUEST_CODE_PERMISSION is the only code this screen requests with, which is why the
            // granted callback does not check it.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *perms
            )
        }
    }


    private fun downloadFileFromServer() {
        // isNotBlank also rejects a path made only of whitespace, which the isNotEmpty check in
        // setUpDataWithView lets through.
        if (filePath.isNotBlank()) {
            try {
                // The listener only reacts to success, passing the downloaded File to FileOpen
                // with this activity as the context.
                val downloadFile = DownloadFile(this,
                    object : DownloadFile.IpdfDownloadListener {
                        override fun onPdfDownloadSuccess(file: File) {
                            FileOpen.openFile(this@InvoicePrescriptionActivity, file)
                        }
                    })
                // The path is handed to DownloadFile.execute unchanged, whether it is a PDF or an
                // image.
                downloadFile.execute(filePath)
            } catch (activityNotFoundException: ActivityNotFoundException) {
                activityNotFoundException.printStackTrace()
            }
        } else {
            showToast(getString(R.string.no_data_available))
        }
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: List<String>
    ) {
        // Resumes the download the user asked for before being prompted. The request code is not
        // checked because this screen only ever requests code REQUEST_CODE_PERMISSION.
        downloadFileFromServer()
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        // Forwarding the result to EasyPermissions is what makes onPermissionsGranted and
        // onPermissionsDenied get called at all.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults, this
        )
    }


    companion object {
        /**
         * Callers should build the launch intent here so the extra keys stay in step with what
         * onCreate reads.
         */
        fun getIntent(
            activity: Activity?,
            filePath: String,
            title: String,
        ): Intent {
            val intent =
                Intent(activity, InvoicePrescriptionActivity::class.java)
            intent.putExtra("MODEL", filePath)
            intent.putExtra("MODEL_LIST", title)
            return intent
        }


    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back animation is started only after super.onBackPressed() has finished the
        // activity.
        startBackAnimation(this)
    }
}
