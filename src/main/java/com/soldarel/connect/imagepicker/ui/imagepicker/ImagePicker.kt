package com.soldarel.connect.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.model.Image

import java.io.File
import java.io.FileOutputStream

/**
 * Picks images through the system picker (ACTION_GET_CONTENT for any image type, several when multiple
 * mode is on). The result comes back to the caller's onActivityResult under the request code set on
 * the builder; getImages turns that result into Image entries whose path is a local file: content
 * URIs are copied into <cache>/<rootDirectoryName>/<directoryName>.
 *
 *     ImagePicker.with(this).setMultipleMode(true).setMaxSize(5).setRequestCode(100).start()
 *     ...
 *     if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) ImagePicker.getImages(data)
 */
class ImagePicker private constructor(
    private val activity: Activity?,
    private val fragment: Fragment?,
    context: Context
) {

    private val config = Config()

    init {
        appContext = context.applicationContext
    }

    fun setFolderMode(folderMode: Boolean): ImagePicker {
        config.isFolderMode = folderMode
        return this
    }

    fun setFolderTitle(folderTitle: String): ImagePicker {
        config.folderTitle = folderTitle
        return this
    }

    fun setRootDirectoryName(rootDirectoryName: String): ImagePicker {
        config.rootDirectoryName = rootDirectoryName
        return this
    }

    fun setDirectoryName(directoryName: String): ImagePicker {
        config.directoryName = directoryName
        return this
    }

    fun setMultipleMode(multipleMode: Boolean): ImagePicker {
        config.isMultipleMode = multipleMode
        return this
    }

    fun setShowNumberIndicator(showNumberIndicator: Boolean): ImagePicker {
        config.isShowNumberIndicator = showNumberIndicator
        return this
    }

    fun setMaxSize(maxSize: Int): ImagePicker {
        config.maxSize = maxSize
        return this
    }

    fun setLimitMessage(limitMessage: String): ImagePicker {
        config.limitMessage = limitMessage
        return this
    }

    fun setSelectedImages(selectedImages: ArrayList<Image>): ImagePicker {
        config.selectedImages = selectedImages
        return this
    }

    fun setRequestCode(requestCode: Int): ImagePicker {
        config.requestCode = requestCode
        return this
    }

    /**
     * Opens the system picker for the caller; the config is kept until the result is read.
     */
    fun start() {
        lastConfig = config
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultipleMode)
        }
        val intent = Intent.createChooser(pickIntent, config.folderTitle)
        if (fragment != null) {
            fragment.startActivityForResult(intent, config.requestCode)
        } else {
            activity!!.startActivityForResult(intent, config.requestCode)
        }
    }

    companion object {

        private var appContext: Context? = null
        private var lastConfig: Config? = null

        @JvmStatic
        fun with(activity: Activity): ImagePicker = ImagePicker(activity, null, activity)

        @JvmStatic
        fun with(fragment: Fragment): ImagePicker =
            ImagePicker(null, fragment, fragment.requireContext())

        /**
         * True for a successful result of the picker started with this request code.
         */
        @JvmStatic
        fun shouldHandleResult(requestCode: Int, resultCode: Int, data: Intent?, callingRequestCode: Int): Boolean {
            return requestCode == callingRequestCode && resultCode == Activity.RESULT_OK && data != null
        }

        /**
         * The images of a picker result, or null when there is no result intent. Beyond the
         * configured maximum, the first images are kept and the limit message is shown.
         */
        @JvmStatic
        fun getImages(data: Intent?): ArrayList<Image>? {
            if (data == null) {
                return null
            }
            val context = appContext ?: return null
            val config = lastConfig ?: Config()

            val uris = ArrayList<Uri>()
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i).uri?.let { uris.add(it) }
                }
            } else {
                data.data?.let { uris.add(it) }
            }
            if (uris.size > config.maxSize) {
                if (!config.limitMessage.isNullOrEmpty()) {
                    Toast.makeText(context, config.limitMessage, Toast.LENGTH_SHORT).show()
                }
                while (uris.size > config.maxSize) {
                    uris.removeAt(uris.size - 1)
                }
            }

            val images = ArrayList<Image>()
            for ((index, uri) in uris.withIndex()) {
                val image = toImage(context, config, uri, index)
                if (image != null) {
                    images.add(image)
                }
            }
            return images
        }

        private fun toImage(context: Context, config: Config, uri: Uri, index: Int): Image? {
            if (uri.scheme == null || uri.scheme == "file") {
                val file = File(uri.path ?: return null)
                return Image(index.toLong(), file.name, file.absolutePath)
            }
            val name = (displayName(context, uri) ?: "image_${System.currentTimeMillis()}_$index.jpg")
                .substringAfterLast('/')
            var directory = File(context.cacheDir, config.rootDirectoryName)
            if (!config.directoryName.isNullOrEmpty()) {
                directory = File(directory, config.directoryName!!)
            }
            if (!directory.exists() && !directory.mkdirs()) {
                return null
            }
            val file = File(directory, if (index == 0) name else "${index}_$name")
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source ->
                FileOutputStream(file).use { target -> source.copyTo(target) }
            }
            return Image(providerId(context, uri, index), name, file.absolutePath)
        }

        private fun displayName(context: Context, uri: Uri): String? {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (column >= 0) {
                            return cursor.getString(column)
                        }
                    }
                }
            return uri.lastPathSegment?.substringAfterLast('/')
        }

        /**
         * The provider's numeric id of the image (the last segment of a MediaStore URI or the
         * number of a document id such as "image:42"); the position in the result otherwise.
         */
        private fun providerId(context: Context, uri: Uri, index: Int): Long {
            val id = if (DocumentsContract.isDocumentUri(context, uri)) {
                DocumentsContract.getDocumentId(uri).substringAfterLast(':')
            } else {
                uri.lastPathSegment
            }
            return id?.toLongOrNull() ?: index.toLong()
        }
    }
}
