package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.soldarel.connect.R
import com.soldarel.connect.activity.InvoiceDetailActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.custom.TouchImageView
import com.soldarel.connect.model.medicalHistory.Invoice
import com.soldarel.connect.util.AppImagesUtils

/**
 * Shows one invoice (argument "MODEL") inside InvoiceDetailActivity's pager. An invoice file whose
 * path contains ".pdf" gets the open-PDF button, which starts the host's download; any other file
 * is loaded inline in the zoomable view.
 */
class InvoiceDetailFragment : BaseFragment() {

    private var invoice: Invoice = Invoice()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_medical_history_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        invoice = arguments?.getParcelable("MODEL") ?: Invoice()
        setUpDataWithView(view)
    }

    private fun setUpDataWithView(view: View) {
        val touchImageViewRecord = view.findViewById<TouchImageView>(R.id.touchImageViewRecord)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        val buttonOpenPDF = view.findViewById<Button>(R.id.buttonOpenPDF)

        if (!invoice.file.isNullOrEmpty() && invoice.file!!.contains(".pdf")) {
            touchImageViewRecord?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            buttonOpenPDF?.visibility = View.VISIBLE
            buttonOpenPDF?.setText(R.string.open_pdf)
        } else {
            touchImageViewRecord?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            buttonOpenPDF?.visibility = View.GONE
            AppImagesUtils.fetchTouchImage(requireActivity(), touchImageViewRecord, progressBar, invoice.file ?: "")
        }

        buttonOpenPDF?.setOnClickListener {
            val activity = activity
            if (activity is InvoiceDetailActivity) {
                activity.onDownloadButtonClick(it)
            }
        }
    }
}
