// Stand-in for sliding-root-nav's com.yarolegovich.slidingrootnav.SlidingRootNav (the library is
// not served): the menu that SlidingRootNavBuilder.inject() puts beside the activity's content.
package com.yarolegovich.slidingrootnav

interface SlidingRootNav {

    fun isMenuClosed(): Boolean

    fun openMenu()

    fun closeMenu()
}
