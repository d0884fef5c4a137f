package com.soldarel.connect.util.file

import android.app.Activity
import android.app.Dialog
import android.os.AsyncTask
import android.os.Environment
import android.widget.Toast
import com.soldarel.connect.custom.CustomProgressDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one file (execute(url)) into the app's download folder, under the URL's file name,
 * with the loader shown meanwhile, then hands the saved file to the listener. A failed download
 * shows a message instead.
 */
class DownloadFile(
    private val activity: Activity,
    private val listener: IpdfDownloadListener
) : AsyncTask<String, Void, File?>() {

    interface IpdfDownloadListener {
        fun onPdfDownloadSuccess(file: File)
    }

    private val dialog: Dialog? = CustomProgressDialog.showProgressDialog(activity)

    override fun onPreExecute() {
        if (!activity.isFinishing) dialog?.show()
    }

    override fun doInBackground(vararg urls: String): File? {
        val url = urls.firstOrNull() ?: return null
        val directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(activity.filesDir, Environment.DIRECTORY_DOWNLOADS)
        directory.mkdirs()
        val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { "download_${System.currentTimeMillis()}" }
        val file = File(directory, name)
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connect()
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
            file
        } catch (e: IOException) {
            file.delete()
            null
        } finally {
            connection?.disconnect()
        }
    }

    override fun onPostExecute(result: File?) {
        if (dialog?.isShowing == true) dialog.dismiss()
        if (activity.isFinishing) return
        if (result != null) {
            listener.onPdfDownloadSuccess(result)
        } else {
            Toast.makeText(activity, "Download failed, please try again", Toast.LENGTH_LONG).show()
        }
    }
}
