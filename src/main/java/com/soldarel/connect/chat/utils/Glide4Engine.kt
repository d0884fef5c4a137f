/*
 * Implements Matisse's ImageEngine with Glide. Thumbnails are decoded as bitmaps and cropped to a
 * square, while full images are scaled to fit within a given box.
 */
package com.soldarel.connect.chat.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * Matisse's image loading done with Glide 4.
 */
class Glide4Engine : ImageEngine {

    /**
     * The thumbnail is resized to resize by resize and center-cropped, so it fills a square cell
     * of the grid.
     */
    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    /**
     * fitCenter keeps the whole image visible within resizeX by resizeY. HIGH priority loads it
     * ahead of pending thumbnails.
     */
    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
            .into(imageView)
    }
}
