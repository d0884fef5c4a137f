/*
 * Shows the QR code for one child record and lets the user share it or save it to storage. The
 * Children model arrives as a parcelable extra under "MODEL", and its id plus the stored user id
 * drive a Retrofit request. Glide loads the URL from that response into imageViewBarCode. Share
 * and download both read the bitmap back out of that image view, so neither does anything until
 * the image has loaded. Download first passes a write-storage permission check and goes on either
 * at once or from onRequestPermissionsResult.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.user.QRCode
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import com.soldarel.connect.util.file.FileOpen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import pub.devrel.easypermissions.EasyPermissions

class PatientQRCodeActivity : BaseActivity() {

    /**
     * Holds the QR code request while it runs so onStop can dispose it; only getPatientQRCode sets
     * it.
     */
    private var disposableChild: Disposable? = null
    /**
     * Starts empty and is replaced in onCreate; if the extra is missing, an empty Children stays,
     * so the name and id used are its defaults.
     */
    private var mChildren: Children = Children()

    companion object {
        // The "MODEL" key must match the one read back in onCreate.
        fun getIntent(activity: Activity, children: Children): Intent {
            val intent = Intent(activity, PatientQRCodeActivity::class.java)
            intent.putExtra("MODEL", children)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_qr_code)
        setUpActivityToolBar(getString(R.string.qr_code))

        // Get Intent Values
        mChildren = intent?.getParcelableExtra<Children>("MODEL") ?: Children()

        // Listeners and the name are set before the request, so the name shows at once; the image
        // fills in only when the response arrives.
        setUpDataWithView()
        getPatientQRCode()
    }

    private fun setUpDataWithView() {
        findViewById<TextView>(R.id.textViewChildName)?.text = mChildren.name

        findViewById<TextView>(R.id.textViewDownload)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            checkStoragePermissionAndDownload()
        }

        findViewById<TextView>(R.id.textViewShare)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            shareBarCode()
        }
    }

    private fun shareBarCode() {
        val imageViewBarCode = findViewById<ImageView>(R.id.imageViewBarCode)
        // The cast works only after Glide has put a bitmap into the view. Before the QR code has
        // loaded, sharing does nothing.
        val bitmapCode = (imageViewBarCode.drawable as? BitmapDrawable)?.bitmap ?: return
        // insertImage writes the bitmap into the shared media store, and its returned string
        // becomes the shared Uri; any exception here ends the share with the error dialog.
        val imageUri = try {
            getImageUri(bitmapCode)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorDialog()
            return
        }
        val intentShare = Intent(Intent.ACTION_SEND)
        intentShare.type = "image/*"
        intentShare.putExtra(Intent.EXTRA_STREAM, imageUri)
        try {
            // The chooser title is the child's name followed by " QR Code"; a name X gives "X QR
            // Code".
            val chooser = Intent.createChooser(intentShare, mChildren.name + " QR Code")
            startActivity(chooser)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns a Uri parsed from the string the media store reports after inserting the bitmap with
     * title "Title".
     */
    private fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(
            contentResolver, inImage, "Title", null
        )
        return Uri.parse(path)
    }
    private fun checkStoragePermissionAndDownload() {
        val perms = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The QR code is saved straight away only when write access is already held. Otherwise a
        // request with code REQUEST_CODE_PERMISSION is made, and the save runs when it is granted.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            downloadFileFromServer()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.msg_runtime_permission), AppAndroidUtils.REQUEST_CODE_PERMISSION, *perms)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The save resumes only for this request code and only if the permission is now held; a
        // denial leaves the screen as it was.
        if (requestCode == AppAndroidUtils.REQUEST_CODE_PERMISSION && EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) downloadFileFromServer()
    }

    /**
     * Reads the bitmap Glide placed in the view and returns silently if nothing has loaded yet.
     */
    private fun downloadFileFromServer() {
        val imageViewBarCode = findViewById<ImageView>(R.id.imageViewBarCode)
        val bitmapCode = (imageViewBarCode.drawable as? BitmapDrawable)?.bitmap ?: return
        saveBarCode(bitmapCode)
    }

    private fun saveBarCode(finalBitmap: Bitmap) {
        // The target folder is the external storage root plus the app name, and it is created if
        // missing.
        val baseDir = Environment.getExternalStorageDirectory().toString()
        val dir = File(baseDir + "/" + getString(R.string.app_name))
        dir.mkdirs()
        val random = Random()
        // The suffix is from 0 to 9999, so a name looks like X-barcode-42.png; an existing file
        // with that name is deleted and written again.
        val suffix = random.nextInt(10000)
        val fileName = mChildren.name + "-barcode-" + suffix + ".png"
        val file = File(dir, fileName)
        if (file.exists()) {
            file.delete()
        }
        try {
            // use closes the stream even when writing fails; on success the file goes to FileOpen
            // to be opened, and any exception shows the error dialog instead.
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            FileOpen.openFile(this, file)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorDialog()
        }
    }

    private fun getPatientQRCode() {
        // Without a connection no request is made, so the image stays empty and share and download
        // do nothing.
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
            return
        }
        showLoader()
        // The request runs on the IO scheduler and results come back on the main thread, so the
        // view changes in both consumers happen on the UI thread.
        disposableChild = RetrofitApiClient.createService(ApiInterface::class.java)
            .getPatientQRCode(mChildren.id, SharedPreferenceManager.getUserId(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    dismissLoader()
                    if (it.isSuccessful) {
                        val body = it.body()
                        showQRCode(body)
                    } else {
                        // A 401 goes to the shared authorization handler; any other error code
                        // shows the parsed server message and hides the card that holds the code.
                        if (it.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val error = ErrorUtils.parseError(it)
                            showAPIErrorDialog(error.message)
                            findViewById<CardView>(R.id.cardView)?.visibility = View.GONE
                        }
                    }
                }, Consumer {
                    // Errors thrown by the stream itself get a generic dialog and also hide the
                    // card.
                    dismissLoader()
                    showErrorDialog()
                    findViewById<CardView>(R.id.cardView)?.visibility = View.GONE
                })
    }

    private fun showQRCode(body: QRCode?) {
        // The data field of the response is passed directly to Glide as the image source.
        Glide.with(this).load(body?.data).into(findViewById<ImageView>(R.id.imageViewBarCode))
    }

    override fun onStop() {
        super.onStop()
        // Disposing here drops a pending response; the request is not sent again when the screen
        // returns, because only onCreate starts it.
        disposableChild?.dispose()
        dismissLoader()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
