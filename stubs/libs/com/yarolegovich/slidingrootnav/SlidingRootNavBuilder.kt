// Stand-in for sliding-root-nav's com.yarolegovich.slidingrootnav.SlidingRootNavBuilder (the
// library is not served): wraps the activity's content view in a SlidingRootNavLayout that holds
// the inflated menu layout behind the content, optionally with a toolbar button that opens and
// closes the menu.
package com.yarolegovich.slidingrootnav

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar

/**
 * Wraps the content as the library's builder does, but has none of its drag distance, scale or
 * gravity options. Here the menu moves only through openMenu and closeMenu, never by swiping the
 * content as in the library.
 */
class SlidingRootNavBuilder(private val activity: Activity) {

    private var toolbar: Toolbar? = null
    private var menuOpened = false
    private var contentClickableWhenMenuOpened = true
    private var savedState: Bundle? = null
    @LayoutRes
    private var menuLayoutRes = 0

    fun withToolbarMenuToggle(toolbar: Toolbar): SlidingRootNavBuilder {
        this.toolbar = toolbar
        return this
    }

    fun withMenuOpened(opened: Boolean): SlidingRootNavBuilder {
        this.menuOpened = opened
        return this
    }

    fun withContentClickableWhenMenuOpened(clickable: Boolean): SlidingRootNavBuilder {
        this.contentClickableWhenMenuOpened = clickable
        return this
    }

    /** With a non-null state, the open/closed state saved with the activity is restored. */
    fun withSavedState(state: Bundle?): SlidingRootNavBuilder {
        this.savedState = state
        return this
    }

    fun withMenuLayout(@LayoutRes layoutRes: Int): SlidingRootNavBuilder {
        this.menuLayoutRes = layoutRes
        return this
    }

    fun inject(): SlidingRootNav {
        val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val rootView = contentParent.getChildAt(0)
            ?: throw IllegalStateException("inject() needs the activity's content view to be set first")
        contentParent.removeView(rootView)

        val layout = SlidingRootNavLayout(activity)
        layout.id = SlidingRootNavLayout.LAYOUT_ID
        layout.isContentClickableWhenMenuOpened = contentClickableWhenMenuOpened
        layout.restoresSavedState = savedState != null
        val menuView = LayoutInflater.from(activity).inflate(menuLayoutRes, layout, false)
        layout.addView(menuView)
        layout.addView(rootView)
        layout.setViews(menuView, rootView)
        contentParent.addView(layout)

        toolbar?.let { bar ->
            val arrow = DrawerArrowDrawable(bar.context)
            bar.navigationIcon = arrow
            bar.setNavigationOnClickListener {
                if (layout.isMenuClosed()) layout.openMenu() else layout.closeMenu()
            }
            // The arrow jumps straight to its end state on each change. The library's toggle
            // follows the slide as it moves.
            layout.setOnMenuStateChanged { opened -> arrow.progress = if (opened) 1f else 0f }
        }

        if (menuOpened) layout.openMenu(animated = false) else layout.closeMenu(animated = false)
        return layout
    }
}
