/*
 * Uploads one local file to an S3 bucket with public-read access and reports the outcome through
 * OnAwsImageUploadListener. beginUpload checks connectivity and the path, shows the caller's
 * progress dialog, then builds a chain of credentials provider, S3 client and TransferUtility, and
 * starts the upload with an UploadListener attached. UploadListener turns the transfer's end
 * states into hideProgressDialog plus onSuccess with the object URL, or onError. The cached
 * clients live in the instance, so repeated beginUpload calls on one object reuse them, and the
 * image field set by beginUpload is what the callbacks read.
 */
package com.soldarel.connect.aws

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.soldarel.connect.R
import com.soldarel.connect.util.NetworkUtilities

import java.io.File

/* Central container class for upload Aws data
 * handles :  media upload
 * */
class AWSFileUtils(
    val context: Context,
    private val filePath: String, val onAwsImageUploadListener: OnAwsImageUploadListener, var filePathKey: String = AWSFileConstants.FOLDER_BASE_PATH + AWSFileConstants.FOLDER_IMAGE
)
{
    private var transferUtility: TransferUtility? = null
    /**
     * The file being uploaded; UploadListener reads its name to build the result URL, and
     * beginUpload assigns it before starting the transfer, so it is set before any callback
     * arrives.
     */
    private var image: File? = null
    /**
     * The three nullable fields form a lazily built chain: the credentials provider feeds the S3
     * client, which feeds the transfer utility, and each is created at most once per instance.
     */
    private var sS3Client: AmazonS3Client? = null
    private var sCredProvider: CognitoCachingCredentialsProvider? = null
    private var sTransferUtility: TransferUtility? = null

    fun beginUpload()
    {
        // Without connectivity only a toast is shown; the listener gets no callback and no
        // progress dialog is opened.
        if (!NetworkUtilities.isInternet(context))
        {
            Toast.makeText(
                    context, context.resources.getString(R.string.error_image_upload), Toast.LENGTH_SHORT
            ).show()
        }
        else if (TextUtils.isEmpty(filePath))
        {
            onAwsImageUploadListener.onError(context.getString(R.string.error_file_path))
        }
        else
        {
            // The dialog is shown before the transfer starts; the COMPLETED, CANCELED, FAILED and
            // error callbacks each hide it.
            onAwsImageUploadListener.showProgressDialog()

            image = File(filePath)
            Log.d("-------------------file", image!!.absoluteFile.toString())

            transferUtility = getTransferUtility(context)

            // The object key is filePathKey followed by the file name, e.g. a file at /tmp/a.jpg
            // gives filePathKey + "a.jpg"; the success URL repeats this expression, so both must
            // change together.
            val observer =
                transferUtility?.upload(
                        AWSFileConstants.BUCKET_NAME, filePathKey + image!!.name,
                        image,
                        CannedAccessControlList.PublicRead
                )
            observer?.setTransferListener(UploadListener())
        }
    }

    private fun deleteImageAfterUpload()
    {
        // This File is only logged; the deletion acts on image, which is null until beginUpload
        // has passed its checks.
        val imageFile = File(filePath)
        Log.d("----------------delete", imageFile.absoluteFile.toString())
        if (image != null && image!!.exists())
            image?.delete()
    }

    private inner class UploadListener : TransferListener
    {

        override fun onStateChanged(id: Int, state: TransferState)
        {
            // Only COMPLETED, CANCELED and FAILED lead to callbacks; other states such as
            // in-progress or waiting are ignored.
            when (state)
            {
                TransferState.COMPLETED ->
                {
                    onAwsImageUploadListener.hideProgressDialog()
                    // Public URL of the uploaded object, reachable because the upload used
                    // PublicRead; the host names one fixed region, so a bucket in another region
                    // needs this prefix changed.
                    val imgUrl = ("https://s3-ap-southeast-1.amazonaws.com/" + AWSFileConstants.BUCKET_NAME + "/"
                        + filePathKey + image?.name)
                    onAwsImageUploadListener.onSuccess(imgUrl)
                }

                TransferState.CANCELED, TransferState.FAILED ->
                {
                    onAwsImageUploadListener.hideProgressDialog()
                    onAwsImageUploadListener.onError(context.getString(R.string.error_aws_image_upload))
                }

                else ->
                {

                }
            }
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long)
        {

        }

        // Only the dialog is hidden here; the caller's onError is called only from the CANCELED
        // and FAILED states.
        override fun onError(
            id: Int, ex: Exception?
        )
        {
            onAwsImageUploadListener.hideProgressDialog()
        }
    }

    /**
     * Callbacks to the caller; for an upload that starts, showProgressDialog comes before the
     * other three.
     */
    interface OnAwsImageUploadListener
    {
        fun showProgressDialog()
        fun hideProgressDialog()
        fun onError(errorMsg: String)
        fun onSuccess(imgUrl: String)
    }

    /**
     * Gets an instance of CognitoCachingCredentialsProvider which is
     * constructed using the given Context.
     *
     * @param context An Context instance.
     * @return A default credential provider.
     */
    private fun getCredProvider(context: Context): CognitoCachingCredentialsProvider
    {
        if (sCredProvider == null)
        {
            // The application context is used so the cached provider does not keep a reference to
            // the Context passed in.
            sCredProvider = CognitoCachingCredentialsProvider(
                    context.applicationContext, "YOUR_COGNITO_IDENTITY_POOL_ID", AWSFileConstants.COGNITO_REGION
            )
        }
        return sCredProvider!!
    }

    /**
     * Gets an instance of a S3 client which is constructed using the given
     * Context.
     *
     * @param context An Context instance.
     * @return A default S3 client.
     */
    private fun getS3Client(context: Context): AmazonS3Client
    {
        if (sS3Client == null)
        {
            sS3Client =
                AmazonS3Client(getCredProvider(context.applicationContext))
        }
        return sS3Client!!
    }

    /**
     * Gets an instance of the TransferUtility which is constructed using the
     * given Context
     *
     * @param context An Context instance
     * @return a TransferUtility instance
     */
    private fun getTransferUtility(context: Context): TransferUtility
    {
        if (sTransferUtility == null)
        {
            sTransferUtility = TransferUtility(
                    getS3Client(context.applicationContext),
                    context.applicationContext
            )
        }

        return sTransferUtility!!
    }

}
