// Stand-in for Matisse's com.zhihu.matisse.engine.ImageEngine (the library is not served): how a
// picker loads the images it shows. The stand-in picker is the system's, which draws its own
// thumbnails, so SelectionCreator only keeps the engine it is given.
package com.zhihu.matisse.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {

    /** Loads a square thumbnail of [uri], [resize] pixels on each side, into [imageView]. */
    fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri)

    /** Loads the image at [uri] at [resizeX] by [resizeY] pixels into [imageView]. */
    fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri)
}
