/*
 * Sees each touch before its children do: a down stores the start point, and a move that has gone
 * further sideways than both the touch slop and its own vertical travel fires the listener and
 * claims the gesture.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Takes a horizontal drag away from its children and tells the swipe listener once. Vertical
 * drags and taps go on to the children as usual.
 */
open class ScrollViewSwipeListenerParent(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface SwipeListener {
        fun onSwipe()
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var swipeListener: SwipeListener? = null
    private var downX = 0f
    private var downY = 0f

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val travelX = abs(event.x - downX)
                // So a move 50 px right and 10 px down qualifies if 50 exceeds the slop.
                if (travelX > touchSlop && travelX > abs(event.y - downY)) {
                    swipeListener?.onSwipe()
                    // Returning true cancels the children's touch even with no listener set, and
                    // sends the rest of the gesture here, so no later move reaches this check.
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
