/*
 * Collects one PropertyValuesHolder per requested property and turns them all into a single
 * ObjectAnimator on the given view, so the property methods must be called before get or start.
 */
package com.soldarel.connect.animation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/**
 * Animates view properties that ViewPropertyAnimator cannot, such as the scroll position, through
 * one ObjectAnimator: animate(view).scrollY(y).start().
 */
class ViewPropertyObjectAnimator private constructor(private val view: View) {

    private val values = ArrayList<PropertyValuesHolder>()

    fun scrollY(scrollY: Int): ViewPropertyObjectAnimator {
        // The start value is read from the view now, when scrollY is called, not when the
        // animation starts.
        values.add(PropertyValuesHolder.ofInt("scrollY", view.scrollY, scrollY))
        return this
    }

    fun get(): ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, *values.toTypedArray())

    fun start() {
        get().start()
    }

    companion object {
        fun animate(view: View): ViewPropertyObjectAnimator = ViewPropertyObjectAnimator(view)
    }
}
