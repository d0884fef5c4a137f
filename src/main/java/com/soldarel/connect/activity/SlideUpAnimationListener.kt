/*
 * Runs a supplied action when an animation ends, ignoring start and repeat events.
 */
package com.soldarel.connect.activity

import android.view.animation.Animation

class SlideUpAnimationListener(
    private val onAnimationEnd: () -> Unit
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        onAnimationEnd.invoke()
    }
    override fun onAnimationRepeat(animation: Animation?) {}
}
