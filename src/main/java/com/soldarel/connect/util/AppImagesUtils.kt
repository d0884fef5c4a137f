package com.soldarel.connect.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.soldarel.connect.custom.TouchImageView

/**
 * Loads a remote image into a view with Glide while its progress bar spins; the bar is hidden once
 * the image is shown or has failed. An empty URL loads nothing and hides the bar.
 */
object AppImagesUtils {

    fun fetchNormalImage(context: Context, imageView: ImageView, progressBar: ProgressBar?, url: String?) {
        load(context, imageView, progressBar, url)
    }

    fun fetchTouchImage(activity: Activity, imageView: TouchImageView, progressBar: ProgressBar?, url: String?) {
        if (activity.isFinishing) return
        load(activity, imageView, progressBar, url)
    }

    private fun load(context: Context, imageView: ImageView, progressBar: ProgressBar?, url: String?) {
        if (url.isNullOrEmpty()) {
            progressBar?.visibility = View.GONE
            return
        }
        progressBar?.visibility = View.VISIBLE
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
                ): Boolean {
                    progressBar?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    progressBar?.visibility = View.GONE
                    return false
                }
            })
            .into(imageView)
    }
}
