package com.soldarel.connect.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per item, centred under a horizontal paging list, the current page's dot in
 * colorActive. The list gets indicatorHeight of room at its bottom for the dots.
 *
 * @param radius dot radius in pixels
 * @param padding space between two dots in pixels
 * @param indicatorHeight height of the strip under the items in pixels
 */
class DotsIndicatorDecoration(
    private val radius: Int,
    private val padding: Int,
    private val indicatorHeight: Int,
    colorInactive: Int,
    colorActive: Int
) : RecyclerView.ItemDecoration() {

    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colorInactive
    }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = colorActive
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (itemCount <= 1) return

        val diameter = radius * 2f
        val totalWidth = diameter * itemCount + padding * (itemCount - 1)
        var x = (parent.width - totalWidth) / 2f + radius
        val y = parent.height - indicatorHeight / 2f

        val layoutManager = parent.layoutManager as? LinearLayoutManager
        val active = layoutManager?.let {
            val completely = it.findFirstCompletelyVisibleItemPosition()
            if (completely != RecyclerView.NO_POSITION) completely else it.findFirstVisibleItemPosition()
        } ?: RecyclerView.NO_POSITION

        for (index in 0 until itemCount) {
            canvas.drawCircle(x, y, radius.toFloat(), if (index == active) activePaint else inactivePaint)
            x += diameter + padding
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = indicatorHeight
    }
}
