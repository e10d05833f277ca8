/*
 * Checks the trigger toolbar under Robolectric through its child views. Each test sets the shared
 * settings and state first, then binds a fresh toolbar and reads the visibility, selection and
 * background resources of children looked up by id. Taps are recorded by method name, so a test
 * can assert exactly which listener method ran and how often. Some tests change settings after
 * binding to check that the bound toolbar reacts live.
 */
package com.belritra.datacapture.barcode

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ScrollView
import com.belritra.datacapture.barcode.internal.module.spark.data.SparkScanStateManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewMiniPreviewDimension
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewScanButtonView.ScanButtonListener
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningBehavior
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningPrecision
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewSettings
import com.belritra.datacapture.core.source.TorchState
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SparkScanViewTriggerToolbarTest {

    /**
     * JUnit creates a new instance for each test, so these start fresh every time, and each test
     * changes them before it calls bindToolbar.
     */
    private val settings = SparkScanViewUISettings()
    private val state = SparkScanStateManager()
    private val viewSettings = SparkScanViewSettings()
    private val calls = mutableListOf<String>()
    /**
     * A dynamic proxy stands in for the listener: any call appends its method name to calls and
     * returns null, which every listener method accepts because each one returns Unit.
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ScanButtonListener::class.java)) { _, method, _ ->
        calls += method.name
        null
    } as ScanButtonListener

    /** Creates and binds the toolbar as ToolbarExampleActivity does, and lays it out. */
    private fun bindToolbar(height: Int = LayoutParams.MATCH_PARENT): SparkScanViewTriggerToolbar {
        // setup() takes the activity through create, start and resume, so the toolbar joins a live
        // window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return SparkScanViewTriggerToolbar(activity).also {
            it.bind(settings, listener, state, viewSettings)
            activity.setContentView(it, LayoutParams(LayoutParams.WRAP_CONTENT, height))
            // Runs the posted main-looper work, so layout and any posted updates finish before the
            // test reads the views.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Throws if the id is missing, so a wrong id fails the test at once.
     */
    private fun View.child(id: Int): View = findViewById<View>(id)!!

    private fun View.isVisible(id: Int) = child(id).visibility == View.VISIBLE

    private fun View.backgroundResId() = shadowOf(background).createdFromResId

    @Test
    fun bindColorsTheBackgroundAndSelectsTogglesFromTheState() {
        // Everything is set before bind, so these assertions check the initial sync from settings
        // and state, not later updates.
        settings.toolbarBackgroundColor = 0xFF0000FF.toInt()
        settings.isSoundButtonVisible = false
        state.torchState = TorchState.ON
        state.scanningBehavior = SparkScanScanningBehavior.CONTINUOUS
        state.scanningMode = SparkScanScanningMode.TARGET
        state.isHapticEnabled = false
        state.handMode = SparkScanViewHandMode.LEFT
        val toolbar = bindToolbar()

        // Both checks must hold at once: the background comes from the left drawable resource and
        // still carries the configured colour.
        assertEquals(0xFF0000FF.toInt(), (toolbar.background as GradientDrawable).color!!.defaultColor)
        assertEquals(R.drawable.sc_spark_scan_button_toolbar_background_left, toolbar.backgroundResId())
        assertTrue(toolbar.child(R.id.spark_capture_trigger_flash_button).isSelected)
        assertTrue(toolbar.child(R.id.spark_capture_trigger_continuous_mode_button).isSelected)
        assertTrue(toolbar.child(R.id.spark_scan_target_mode_button).isSelected)
        assertTrue(toolbar.child(R.id.spark_capture_trigger_hand_mode_button).isSelected)
        assertFalse(toolbar.child(R.id.spark_scan_haptic_enabled_button).isSelected)
        // Hiding sound leaves haptic visible, because each flag controls only its own button.
        assertFalse(toolbar.isVisible(R.id.spark_scan_audio_enabled_button))
        assertTrue(toolbar.isVisible(R.id.spark_scan_haptic_enabled_button))
    }

    @Test
    fun targetModeHidesWithALargePreviewInAccuratePrecisionOnly() {
        // The button hides only with both a LARGE preview and ACCURATE precision; with DEFAULT
        // precision and the same preview, the second bind shows it again.
        viewSettings.previewDimension = SparkScanViewMiniPreviewDimension.LARGE
        state.scanningPrecision = SparkScanScanningPrecision.ACCURATE
        assertFalse(bindToolbar().isVisible(R.id.spark_scan_target_mode_button))

        state.scanningPrecision = SparkScanScanningPrecision.DEFAULT
        assertTrue(bindToolbar().isVisible(R.id.spark_scan_target_mode_button))
    }

    @Test
    fun handModeButtonNeedsCanSwitchHandMode() {
        // Hidden even though isHandModeButtonVisible stays true, so the settings flag alone does
        // not decide.
        state.canSwitchHandMode = false
        assertFalse(bindToolbar().isVisible(R.id.spark_capture_trigger_hand_mode_button))
    }

    @Test
    fun separatorsFollowPrecisionAndExternalButtons() {
        // Defaults show no separator; ACCURATE precision brings the mode separator, and a visible
        // barcode-count button brings the external one.
        val plain = bindToolbar()
        assertFalse(plain.isVisible(R.id.mode_button_separator))
        assertFalse(plain.isVisible(R.id.external_button_separator))

        state.scanningPrecision = SparkScanScanningPrecision.ACCURATE
        settings.isBarcodeCountButtonVisible = true
        val toolbar = bindToolbar()
        assertTrue(toolbar.isVisible(R.id.mode_button_separator))
        assertTrue(toolbar.isVisible(R.id.external_button_separator))

        // Changed after bind: hiding target mode removes the mode separator live, so that
        // separator needs a visible target-mode button as well as ACCURATE precision.
        settings.isTargetModeButtonVisible = false
        assertFalse(toolbar.isVisible(R.id.mode_button_separator))
    }

    @Test
    fun bottomGradientShowsWithMoreThanThreeButtonsAndHidesWhenOneGoes() {
        // With haptic and sound hidden, four of the six default buttons remain, so the bottom
        // gradient shows; hiding one more leaves three, and it goes.
        settings.isHapticButtonVisible = false
        settings.isSoundButtonVisible = false
        val toolbar = bindToolbar()
        assertTrue(toolbar.isVisible(R.id.trigger_gradient_bottom))

        settings.isScanningBehaviorButtonVisible = false
        assertFalse(toolbar.isVisible(R.id.trigger_gradient_bottom))
    }

    @Test
    fun settingsChangesReachTheToolbarUntilUnbind() {
        val toolbar = bindToolbar()
        settings.isHapticButtonVisible = false
        assertFalse(toolbar.isVisible(R.id.spark_scan_haptic_enabled_button))

        toolbar.unbind()
        // After unbind, the change no longer reaches the view, so the button stays hidden from the
        // earlier change.
        settings.isHapticButtonVisible = true
        assertFalse(toolbar.isVisible(R.id.spark_scan_haptic_enabled_button))
        assertTrue(settings.changeListeners.isEmpty())
    }

    @Test
    fun unbindBeforeBindReturnsQuietly() {
        // The activity is built but not set up, and bind never runs; unbind must simply return.
        SparkScanViewTriggerToolbar(Robolectric.buildActivity(Activity::class.java).get()).unbind()
    }

    @Test
    fun eachButtonCallsItsOwnListenerMethod() {
        val toolbar = bindToolbar()
        // calls is cleared before each click, so each button must cause exactly one call, to its
        // own method.
        mapOf(
            R.id.spark_capture_trigger_flash_button to "onTorchButtonClicked",
            R.id.spark_capture_trigger_continuous_mode_button to "onScanningBehaviorButtonClicked",
            R.id.spark_capture_trigger_hand_mode_button to "onHandModeButtonClicked",
            R.id.spark_scan_target_mode_button to "onTargetModeButtonClicked",
            R.id.spark_scan_haptic_enabled_button to "onHapticButtonClicked",
            R.id.spark_scan_audio_enabled_button to "onSoundButtonClicked",
            R.id.spark_scan_barcode_count_button to "onBarcodeCountButtonClicked",
            R.id.spark_scan_fast_find_button to "onFastFindButtonClicked"
        ).forEach { (id, method) ->
            calls.clear()
            toolbar.child(id).performClick()
            assertEquals(listOf(method), calls)
        }
    }

    @Test
    fun applyHandModeKeepsTheConfiguredColorAndTakesTheLeftDrawables() {
        settings.toolbarBackgroundColor = 0xFF0000FF.toInt()
        val toolbar = bindToolbar()
        toolbar.applyHandMode(SparkScanViewHandMode.LEFT)

        assertEquals(0xFF0000FF.toInt(), (toolbar.background as GradientDrawable).color!!.defaultColor)
        assertEquals(R.drawable.sc_spark_scan_button_toolbar_background_left, toolbar.backgroundResId())
        assertEquals(
            R.drawable.sc_spark_scan_view_button_triggers_gradient_left,
            toolbar.child(R.id.trigger_gradient_bottom).backgroundResId()
        )
        assertEquals(
            R.drawable.sc_spark_scan_view_button_triggers_gradient_left_top,
            toolbar.child(R.id.trigger_gradient_top).backgroundResId()
        )
    }

    @Test
    fun scrollingShowsEachGradientWhileThereIsContentTowardIt() {
        // A fixed 150 px height, instead of MATCH_PARENT, gives the scroll view room to move here.
        val toolbar = bindToolbar(height = 150)
        val scrollView = toolbar.child(R.id.toolbar_scroll_view) as ScrollView

        scrollView.scrollTo(0, 20)
        assertTrue(toolbar.isVisible(R.id.trigger_gradient_top))
        assertTrue(toolbar.isVisible(R.id.trigger_gradient_bottom))

        // ScrollView clamps 10 000 to its maximum, so the bottom is reached and only the top
        // gradient remains.
        scrollView.scrollTo(0, 10_000)
        assertTrue(toolbar.isVisible(R.id.trigger_gradient_top))
        assertFalse(toolbar.isVisible(R.id.trigger_gradient_bottom))
    }

    /**
     * Sends a down at (24, 24), moves at half and full distance, then an up, all through
     * dispatchTouchEvent; with dx = 100 the moves land at x = 74 and x = 124.
     */
    private fun drag(toolbar: View, dx: Float, dy: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.ACTION_DOWN to 0f,
            MotionEvent.ACTION_MOVE to 0.5f,
            MotionEvent.ACTION_MOVE to 1f,
            MotionEvent.ACTION_UP to 1f
        ).forEach { (action, part) ->
            val event = MotionEvent.obtain(time, time, action, 24f + dx * part, 24f + dy * part, 0)
            toolbar.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    @Test
    fun horizontalSwipeSwitchesHandModeOnceAndOnlyWhileItsButtonShows() {
        val toolbar = bindToolbar()
        drag(toolbar, dx = 100f, dy = 0f)
        assertEquals(listOf("onHandModeButtonClicked"), calls)

        calls.clear()
        drag(toolbar, dx = 0f, dy = 100f)
        assertEquals(emptyList<String>(), calls)

        // With hand switching off, the hand button is not visible, so a swipe on a newly bound
        // toolbar calls nothing.
        state.canSwitchHandMode = false
        drag(bindToolbar(), dx = 100f, dy = 0f)
        assertEquals(emptyList<String>(), calls)
    }
}
