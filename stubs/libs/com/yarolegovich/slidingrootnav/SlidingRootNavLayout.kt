// Stand-in for sliding-root-nav's com.yarolegovich.slidingrootnav.SlidingRootNavLayout (the
// library is not served): a FrameLayout holding the menu view behind the activity's root view.
// Opening slides and shrinks the root view to the right to uncover the menu; closing brings it
// back. When the content is not clickable while the menu is open, a tap on it closes the menu.
package com.yarolegovich.slidingrootnav

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Moves the root view only when openMenu or closeMenu is called. Unlike the library's layout, it
 * tracks no drag, so a swipe on the content neither opens nor closes the menu. Touches reach the
 * content as usual, except on the content while the menu is open and content clicks are off, where
 * a tap closes the menu.
 */
class SlidingRootNavLayout(context: Context) : FrameLayout(context), SlidingRootNav {

    var isContentClickableWhenMenuOpened = true
    var restoresSavedState = false

    private var menuView: View? = null
    private var rootView: View? = null
    private var opened = false
    private var onMenuStateChanged: ((Boolean) -> Unit)? = null
    private val dragDistance = DRAG_DISTANCE_DP * resources.displayMetrics.density

    fun setViews(menuView: View, rootView: View) {
        this.menuView = menuView
        this.rootView = rootView
    }

    fun setOnMenuStateChanged(listener: (Boolean) -> Unit) {
        onMenuStateChanged = listener
    }

    override fun isMenuClosed(): Boolean = !opened

    override fun openMenu() = openMenu(animated = true)

    override fun closeMenu() = closeMenu(animated = true)

    fun openMenu(animated: Boolean) {
        opened = true
        menuView?.visibility = View.VISIBLE
        rootView?.let { root ->
            root.pivotX = 0f
            root.pivotY = root.height / 2f
            moveRoot(root, dragDistance, ROOT_SCALE_OPENED, animated, null)
        }
        onMenuStateChanged?.invoke(true)
    }

    fun closeMenu(animated: Boolean) {
        opened = false
        val hideMenu = Runnable { if (!opened) menuView?.visibility = View.INVISIBLE }
        val root = rootView
        if (root == null) hideMenu.run() else moveRoot(root, 0f, 1f, animated, hideMenu)
        onMenuStateChanged?.invoke(false)
    }

    private fun moveRoot(root: View, translationX: Float, scale: Float, animated: Boolean, endAction: Runnable?) {
        root.animate().cancel()
        if (animated) {
            val animator = root.animate().translationX(translationX).scaleX(scale).scaleY(scale)
                .setDuration(ANIMATION_MILLIS)
            if (endAction != null) animator.withEndAction(endAction)
            animator.start()
        } else {
            root.translationX = translationX
            root.scaleX = scale
            root.scaleY = scale
            endAction?.run()
        }
    }

    private fun isOnRoot(event: MotionEvent): Boolean {
        val root = rootView ?: return false
        val left = root.left + root.translationX
        val scaledHeight = root.height * root.scaleY
        val top = root.top + root.pivotY - root.pivotY * root.scaleY + root.translationY
        return event.x >= left && event.x <= left + root.width * root.scaleX &&
            event.y >= top && event.y <= top + scaledHeight
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (opened && !isContentClickableWhenMenuOpened && isOnRoot(event)) {
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (opened && !isContentClickableWhenMenuOpened && isOnRoot(event)) {
            if (event.actionMasked == MotionEvent.ACTION_UP) closeMenu()
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onSaveInstanceState(): Parcelable {
        val state = Bundle()
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        state.putBoolean(KEY_MENU_OPENED, opened)
        return state
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
            if (restoresSavedState) {
                if (state.getBoolean(KEY_MENU_OPENED)) openMenu(animated = false) else closeMenu(animated = false)
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    companion object {
        /** Fixed id so the activity saves and restores this layout's state. */
        const val LAYOUT_ID = 0x0a5e0001
        private const val DRAG_DISTANCE_DP = 180f
        private const val ROOT_SCALE_OPENED = 0.65f
        private const val ANIMATION_MILLIS = 200L
        private const val KEY_SUPER_STATE = "super_state"
        private const val KEY_MENU_OPENED = "menu_opened"
    }
}
