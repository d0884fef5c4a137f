/*
 * Animates a view's height between two pixel values by rewriting its layout height on every frame
 * and requesting a new layout.
 */
package com.soldarel.connect.custom

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class SlideAnimation(internal var mView: View, internal var mFromHeight: Int, internal var mToHeight: Int) : Animation() {

    /**
     * Returning true tells the framework that the view's bounds change while this runs.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(
        interpolatedTime: Float,
        transformation: Transformation
    ) {
        if (mView.height != mToHeight) {
            // Linear interpolation truncated to Int, e.g. from 100 to 300 at time 0.5 gives 200.
            mView.layoutParams.height = (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime).toInt()
            mView.requestLayout()
        }
    }
    
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
    }
}
