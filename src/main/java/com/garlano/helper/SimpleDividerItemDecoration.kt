/*
 * Reserves a bottom gap under each row and paints a light grey bar into that gap.
 */
package com.garlano.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a thin grey line below every row but the last.
 */
class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Whole pixels from density, at least one: density 2.75 gives 2, and density 0.75 truncates to
     * 0 and is raised to 1.
     */
    private val height = Math.max(1, context.resources.displayMetrics.density.toInt())
    private val paint = Paint().apply { color = Color.LTGRAY }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        // getItemOffsets reserves the gap under every child, but this loop stops before the last
        // attached child, the lowest row on screen, so the gap under that row stays unpainted.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin).toFloat()
            c.drawRect(left, top, right, top + height, paint)
        }
    }
}
