/*
 * Pages through invoices one per screen, showing a 1-based counter and the current invoice's date
 * converted from UTC, and downloads and opens the current invoice's file. getIntent stores the
 * start index and list under ARG_SELECTED_POSITION and ARG_INVOICE_LIST, and setUpDataWithView
 * reads them back, builds the fragments and wires the listener that keeps the counter and date in
 * step. A download first checks external-storage write access through EasyPermissions. Both the
 * already-granted path and the grant callback end in downloadFileFromServer.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorPagerAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.InvoiceDetailFragment
import com.soldarel.connect.model.medicalHistory.Invoice
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.file.DownloadFile
import com.soldarel.connect.util.file.FileOpen
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class InvoiceDetailActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    private lateinit var pagerAdapter : DoctorPagerAdapter

    private lateinit var invoicesList : ArrayList<Invoice>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_history_detail)

        setUpDataWithView()
    }

    private fun setUpDataWithView() {

        // Defaults to 0 when the extra is absent. onPageSelected overwrites it, so the counter and
        // date lookups follow the visible page.
        var selectedPosition = intent?.getIntExtra(ARG_SELECTED_POSITION,0)
        invoicesList = intent?.getParcelableArrayListExtra(ARG_INVOICE_LIST) ?: ArrayList()
        findViewById<TextView>(R.id.textViewRecordType).text = "Invoices"

        val fragmentList = ArrayList<InvoiceDetailFragment>()
        invoicesList.forEach {

            // Wraps each invoice in its own fragment under "MODEL". As a result, pager index i
            // maps to invoicesList[i], which the date and download lookups rely on.
            InvoiceDetailFragment().apply {

                Bundle().apply {

                    putParcelable("MODEL",it)
                    arguments = this
                }

                fragmentList.add(this)
            }
        }
        pagerAdapter = DoctorPagerAdapter(supportFragmentManager,fragmentList)
        findViewById<ViewPager>(R.id.viewPagerMedicalHistory).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPagerMedicalHistory).currentItem = selectedPosition!!
        findViewById<TextView>(R.id.textViewCount).text = "${selectedPosition + 1 } / ${fragmentList.size}"

        // Requires a start index inside the list and a non-null invoice_date on that invoice. The
        // shown date is that value passed through AppAndroidUtils.getDateFromUTC.
        val invoiceDate = invoicesList[selectedPosition!!].invoice_date!!
        findViewById<TextView>(R.id.textViewDate).text = AppAndroidUtils.getDateFromUTC(invoiceDate)


        findViewById<ViewPager>(R.id.viewPagerMedicalHistory).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            // Runs when the pager settles on a new page. For example, with 4 invoices, landing on
            // index 2 sets the counter to "3 / 4" and shows invoicesList[2]'s date.
            override fun onPageSelected(position: Int) {

                selectedPosition = position
                findViewById<TextView>(R.id.textViewCount).text = "${selectedPosition!! + 1 } / ${fragmentList.size}"

                val selectedInvoiceDate = invoicesList[selectedPosition!!].invoice_date!!
                findViewById<TextView>(R.id.textViewDate).text = AppAndroidUtils.getDateFromUTC(selectedInvoiceDate)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        findViewById<ImageView>(R.id.imageViewDeleteRecord)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.llBack)?.setOnClickListener {

            AppAndroidUtils.hideKeyboard(this)
            onBackPressed()
        }
    }

    /**
     * The public View parameter lets this serve as a layout onClick handler. It closes the screen
     * the same way the back control does.
     */
    fun onDashboardButtonClick(view:View) {

        onBackPressed()
    }

    fun onDownloadButtonClick(view:View) {

        checkStoragePermissionAndDownload()
    }

    private fun checkStoragePermissionAndDownload() {

        val myPerms = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without the permission, the download waits for the user's answer; request code REQUEST_CODE_PERMISSION comes
        // back in the callbacks.
        if (EasyPermissions.hasPermissions(this, *myPerms)) {
            downloadFileFromServer()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *myPerms
            )
        }
    }

    private fun downloadFileFromServer() {

        // Reads the pager's current page at call time, so after a permission dialog the file still
        // matches the invoice on screen. A null file is treated the same as a blank one.
        val file = invoicesList[findViewById<ViewPager>(R.id.viewPagerMedicalHistory).currentItem].file ?: ""
        if (file.isNotBlank()) {
            try {
                // Passes the file value to DownloadFile.execute. When the listener reports
                // success, the downloaded File is opened through FileOpen with this activity as
                // context.
                DownloadFile(this, object : DownloadFile.IpdfDownloadListener {
                    override fun onPdfDownloadSuccess(file: File) {
                        FileOpen.openFile(this@InvoiceDetailActivity, file)
                    }
                }).execute(file);
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }else{

            showToast(getString(R.string.no_data_available))
        }
    }

    /**
     * Reached after the user grants the storage permission requested above, so the download
     * continues without a second tap.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

        downloadFileFromServer()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Forwards the system result to EasyPermissions, which calls back into onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    companion object{

        private const val ARG_SELECTED_POSITION = "ARG_SELECTED_POSITION"
        private const val ARG_INVOICE_LIST = "ARG_INVOICE_LIST"

        /**
         * selectedPosition must be a valid index into invoiceList, because setUpDataWithView
         * indexes the list with it directly.
         */
        fun getIntent(activity: Activity,selectedPosition:Int,invoiceList:ArrayList<Invoice>) : Intent{

            return Intent(activity,InvoiceDetailActivity::class.java).apply {

                this.putExtra(ARG_SELECTED_POSITION,selectedPosition)
                this.putParcelableArrayListExtra(ARG_INVOICE_LIST,invoiceList)
            }
        }
    }
}
