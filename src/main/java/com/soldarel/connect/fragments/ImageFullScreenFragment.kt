package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.soldarel.connect.R
import com.soldarel.connect.custom.TouchImageView
import com.soldarel.connect.model.doctor.DoctorPictures
import com.soldarel.connect.util.AppImagesUtils

/**
 * One page of ImageFullScreenActivity: the picture of argument "MODEL" in a zoomable view, with a
 * progress bar while it loads.
 */
class ImageFullScreenFragment : Fragment() {

    private var picture: DoctorPictures = DoctorPictures()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_image_full_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        picture = arguments?.getParcelable("MODEL") ?: DoctorPictures()
        AppImagesUtils.fetchTouchImage(
            requireActivity(),
            view.findViewById<TouchImageView>(R.id.touchImageViewPicture),
            view.findViewById<ProgressBar>(R.id.progressBar),
            picture.image ?: ""
        )
    }
}
