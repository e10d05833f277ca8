package com.belritra.datacapture.barcode

import android.view.View
import com.belritra.datacapture.barcode.internal.module.spark.ui.ScrollViewSwipeListenerParent

/** A swipe across the toolbar switches the hand mode as a tap on its hand-mode button does. */
class SparkScanToolbarListener(
    private val toolbar: SparkScanViewTriggerToolbar
) : ScrollViewSwipeListenerParent.SwipeListener {

    override fun onSwipe() {
        toolbar.findViewById<View?>(R.id.spark_capture_trigger_hand_mode_button)
            ?.takeIf { it.visibility == View.VISIBLE }
            ?.performClick()
    }
}
