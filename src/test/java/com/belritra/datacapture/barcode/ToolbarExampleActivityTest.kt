/*
 * Drives the example activity through Robolectric and taps each toggle once in turn, checking the
 * resulting selection. It then taps flash again and finally hides that button directly through the
 * toolbar.
 */
package com.belritra.datacapture.barcode

import android.view.View
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolbarExampleActivityTest {

    @Test
    fun tapsOnTheExampleFlipTheStateAndTheToolbarFollows() {
        val activity = Robolectric.buildActivity(ToolbarExampleActivity::class.java).setup().get()
        val toolbar = activity.toolbar
        assertEquals(100002, toolbar.id)
        // performClick runs the activity's handler synchronously, so the returned view's selection
        // already reflects the flipped state.
        fun tap(id: Int) = toolbar.findViewById<View>(id)!!.also { it.performClick() }

        // Fresh state has the torch off, single scanning, default mode, and haptic and sound on,
        // so the first three taps select their buttons and the next two deselect theirs.
        assertTrue(tap(R.id.spark_capture_trigger_flash_button).isSelected)
        assertTrue(tap(R.id.spark_capture_trigger_continuous_mode_button).isSelected)
        assertTrue(tap(R.id.spark_scan_target_mode_button).isSelected)
        assertFalse(tap(R.id.spark_scan_haptic_enabled_button).isSelected)
        assertFalse(tap(R.id.spark_scan_audio_enabled_button).isSelected)
        assertTrue(tap(R.id.spark_capture_trigger_hand_mode_button).isSelected)
        assertEquals(SparkScanViewHandMode.LEFT, activity.stateManager.handMode)
        assertFalse(tap(R.id.spark_capture_trigger_flash_button).isSelected)

        toolbar.setFlashVisibility(View.GONE)
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.spark_capture_trigger_flash_button)!!.visibility)
    }
}
