// Stand-in for Matisse's com.zhihu.matisse.Matisse (the library is not served): starts a pick
// through the system picker (see SelectionCreator) and turns the picker's result into file paths,
// copying content that is not a file into the app's cache folder.
package com.zhihu.matisse

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(activity, mimeTypes)

    companion object {

        private const val CACHE_FOLDER = "matisse"

        /** Kept from the last from() call: obtainPathResult needs it to read picked content. */
        private var appContext: Context? = null

        @JvmStatic
        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity)
        }

        /** Paths of the picked items, in the order the picker returned them; empty without a result. */
        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> {
            val paths = ArrayList<String>()
            if (data == null) return paths
            val uris = ArrayList<Uri>()
            val clipData = data.clipData
            if (clipData != null) {
                for (index in 0 until clipData.itemCount) {
                    clipData.getItemAt(index).uri?.let { uris.add(it) }
                }
            } else {
                data.data?.let { uris.add(it) }
            }
            for (uri in uris) {
                paths.add(pathOf(uri))
            }
            return paths
        }

        private fun pathOf(uri: Uri): String {
            if (ContentResolver.SCHEME_FILE == uri.scheme && uri.path != null) {
                return uri.path!!
            }
            val context = appContext
                ?: throw IllegalStateException("Matisse.from() must start the pick before obtainPathResult")
            val resolver = context.contentResolver
            val folder = File(context.cacheDir, CACHE_FOLDER)
            folder.mkdirs()
            val file = File(folder, displayName(resolver, uri))
            resolver.openInputStream(uri).use { input ->
                if (input == null) throw IllegalStateException("Cannot read $uri")
                file.outputStream().use { output -> input.copyTo(output) }
            }
            return file.absolutePath
        }

        /** The content's own name, given the extension of its type when it has none. */
        private fun displayName(resolver: ContentResolver, uri: Uri): String {
            var name: String? = null
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (column >= 0 && cursor.moveToFirst()) name = cursor.getString(column)
            }
            var fileName = (name ?: uri.lastPathSegment ?: "picked").replace('/', '_')
            if (!fileName.contains('.')) {
                val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
                if (extension != null) fileName += ".$extension"
            }
            return fileName
        }
    }
}
