/*
 * Holds an optional drawable, title and description, each defaulting to null.
 */
package com.soldarel.connect.model.other

import android.graphics.drawable.Drawable

data class PreLogin(
    var drawable: Drawable ?= null,
    var title: String ?= null,
    var description: String ?= null,
)
