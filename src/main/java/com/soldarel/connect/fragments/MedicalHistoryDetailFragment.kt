/*
 * Shows one medical history record passed as the "MODEL" argument. An image file is loaded into a
 * zoomable view while a progress bar shows. Video and every other type instead show a single
 * button labelled "play video" or "open PDF". Tapping that button hands off to the host's
 * checkStoragePermissionAndDownload, but only when the host is a MedicalHistoryDetailActivity. The
 * argument is read in onViewCreated before onActivityCreated binds the views.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryDetailActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.custom.TouchImageView
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.util.AppImagesUtils

class MedicalHistoryDetailFragment : BaseFragment() {


    private var historyData: HistoryData = HistoryData()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_medical_history_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields an empty HistoryData, whose null file_type falls through to
        // the PDF branch below.
        historyData = arguments?.getParcelable("MODEL") ?: HistoryData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUpDataWithView()
    }


    private fun setUpDataWithView() {


        // The comparison ignores case, so "image" and "IMAGE" also match; a null file_type matches
        // neither "Image" nor "Video".
        if (historyData.file_type.equals("Image", true)) {
            requireView().findViewById<TouchImageView>(R.id.touchImageViewRecord)
                ?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonOpenPDF)?.visibility = View.GONE


            // A null file path is passed as an empty string.
            AppImagesUtils.fetchTouchImage(
                requireActivity(), requireView().findViewById(R.id.touchImageViewRecord), requireView().findViewById(R.id.progressBar), historyData.file ?: ""
            )


        } else if (historyData.file_type.equals("Video", true)) {
            requireView().findViewById<TouchImageView>(R.id.touchImageViewRecord)
                ?.visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonOpenPDF)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonOpenPDF).setText(R.string.play_video)

        } else {
            requireView().findViewById<TouchImageView>(R.id.touchImageViewRecord)
                ?.visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonOpenPDF)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.buttonOpenPDF).setText(R.string.open_pdf)
        }

        // The listener is attached in every branch, but for images the button is hidden and cannot
        // be tapped.
        requireView().findViewById<Button>(R.id.buttonOpenPDF)?.let {
            it.setOnClickListener {
                val activity = activity
                // With any other host the tap does nothing.
                if (activity is MedicalHistoryDetailActivity) {
                    activity.checkStoragePermissionAndDownload()
                }
            }
        }
    }
}
