/*
 * Builds the scan view's vertical toolbar of toggle buttons (torch, scanning behavior, hand mode,
 * target mode, haptic, sound) and two external buttons, and wires each one to a ScanButtonListener
 * callback. bind() must run first: it stores the UI settings, view settings and state manager in
 * lateinit fields that every helper reads, takes each button's selected state from the state
 * manager and its visibility from the settings, and registers a settings listener. Later changes
 * arrive in two ways: the owner calls the public setters with new state, and the nested
 * SettingsChangeListener recomputes every visibility whenever the settings change. The separators
 * and the top and bottom fade gradients are derived from the settings flags, and scrolling then
 * takes over the gradients. unbind() detaches the settings listener.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ScrollView
import com.belritra.datacapture.barcode.internal.module.spark.data.SparkScanStateManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.ScrollViewSwipeListenerParent
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewMiniPreviewDimension
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewScanButtonView
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewTargetModeButton
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningBehavior
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningPrecision
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewSettings
import com.belritra.datacapture.core.source.TorchState
import java.lang.ref.WeakReference
import kotlin.math.max

class SparkScanViewTriggerToolbar(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ScrollViewSwipeListenerParent(context, attrs, defStyleAttr) {

    /**
     * Code-only constructor with no attributes and no default style; init still inflates the
     * layout.
     */
    constructor(context: Context) : this(context, null, 0)

    /**
     * Button references stay null until bind() looks them up, and every later access goes through
     * a safe call.
     */
    private var flashButton: ImageButton? = null
    private var continuousModeButton: ImageButton? = null
    private var handModeButton: ImageButton? = null
    private var targetModeButton: SparkScanViewTargetModeButton? = null

    private var barcodeCountButton: ImageButton? = null
    private var fastFindButton: ImageButton? = null
    private var hapticButton: ImageButton? = null
    private var audioButton: ImageButton? = null

    /**
     * These views are looked up only near the end of bind(), after all the buttons, and
     * updateGradients() then sets their drawables and visibility.
     */
    private var bottomGradient: View? = null
    private var topGradient: View? = null
    private var externalButtonSeparator: View? = null
    private var modeButtonSeparator: View? = null

    /**
     * Keeps the exact instance added to uiSettings.changeListeners, so unbind() can remove that
     * same object.
     */
    private var settingsListener: SettingsChangeListener? = null

    /**
     * Set by bind(); any method that reads them before bind() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var uiSettings: SparkScanViewUISettings
    private lateinit var stateManager: SparkScanStateManager
    private lateinit var viewSettings: SparkScanViewSettings
    private var listener: SparkScanViewScanButtonView.ScanButtonListener? = null

    init {
        inflate(context, R.layout.sc_spark_scan_view_button_triggers_layout, this)
        id = 100002
    }

    fun bind(
        settings: SparkScanViewUISettings,
        listener: SparkScanViewScanButtonView.ScanButtonListener?,
        stateManager: SparkScanStateManager,
        viewSettings: SparkScanViewSettings
    ) {
        // These assignments come first because buildTintList(), canShowTargetMode() and the update
        // helpers below all read the lateinit fields.
        this.listener = listener
        this.uiSettings = settings
        this.viewSettings = viewSettings
        this.stateManager = stateManager

        setBackgroundResource(
            when (stateManager.handMode) {
                SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_button_toolbar_background_right
                SparkScanViewHandMode.LEFT -> R.drawable.sc_spark_scan_button_toolbar_background_left
            }
        )
        // The configured toolbar color, or the built-in default when it is null, replaces the fill
        // of the drawable just set; if the background is not a GradientDrawable, no color is
        // applied.
        val bgColor = uiSettings.toolbarBackgroundColor ?: Color.parseColor("#CC121619")
        (background as? GradientDrawable)?.let { gd ->
            gd.setColor(ColorStateList.valueOf(bgColor))
        }

        // The button shows the current scanning mode, while its visibility is set separately
        // through canShowTargetMode(), which also weighs preview size and precision.
        targetModeButton = findViewById<SparkScanViewTargetModeButton>(R.id.spark_scan_target_mode_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onTargetModeButtonClicked() }
            updateScanningMode(stateManager.scanningMode)
        }
        targetModeButton?.visibility = if (canShowTargetMode()) View.VISIBLE else View.GONE

        updateBottomGradientVisibility()

        updateSeparatorVisibility()

        // Each toggle gets the state-aware tint list, so its icon color follows isSelected; the
        // starting selection comes from the state manager, e.g. the torch is selected only for
        // TorchState.ON.
        flashButton = findViewById<ImageButton?>(R.id.spark_capture_trigger_flash_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onTorchButtonClicked() }
            isSelected = stateManager.torchState == TorchState.ON
        }

        // Selected means LEFT hand mode; visibility is decided next by updateHandModeButton(),
        // which also requires stateManager.canSwitchHandMode.
        handModeButton = findViewById<ImageButton?>(R.id.spark_capture_trigger_hand_mode_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onHandModeButtonClicked() }
            isSelected = stateManager.handMode == SparkScanViewHandMode.LEFT
        }
        updateHandModeButton()

        continuousModeButton = findViewById<ImageButton?>(R.id.spark_capture_trigger_continuous_mode_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onScanningBehaviorButtonClicked() }
            isSelected = stateManager.scanningBehavior == SparkScanScanningBehavior.CONTINUOUS
        }
        // Only the settings flag controls visibility here; the selection reflects whether the
        // behavior is CONTINUOUS.
        continuousModeButton?.visibility = if (uiSettings.isScanningBehaviorButtonVisible) View.VISIBLE else View.GONE
        updateBottomGradientVisibility()

        hapticButton = findViewById<ImageButton?>(R.id.spark_scan_haptic_enabled_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onHapticButtonClicked() }
            isSelected = stateManager.isHapticEnabled
        }
        hapticButton?.visibility = if (uiSettings.isHapticButtonVisible) View.VISIBLE else View.GONE
        updateBottomGradientVisibility()

        audioButton = findViewById<ImageButton?>(R.id.spark_scan_audio_enabled_button)?.apply {
            imageTintList = buildTintList()
            setOnClickListener { listener?.onSoundButtonClicked() }
            isSelected = stateManager.isSoundEnabled
        }
        audioButton?.visibility = if (uiSettings.isSoundButtonVisible) View.VISIBLE else View.GONE
        updateBottomGradientVisibility()

        // External buttons get one color for every state, because the empty state set matches all
        // states, so they don't react to selection or press; with no inactive tint configured, the
        // tint list is set to null.
        barcodeCountButton = findViewById<ImageButton?>(R.id.spark_scan_barcode_count_button)?.apply {
            imageTintList = uiSettings.toolbarIconInactiveTintColor?.let { color ->
                ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(color)
                )
            }
            setOnClickListener { listener?.onBarcodeCountButtonClicked() }
        }
        barcodeCountButton?.visibility = if (uiSettings.isBarcodeCountButtonVisible) View.VISIBLE else View.GONE
        updateSeparatorVisibility()

        fastFindButton = findViewById<ImageButton?>(R.id.spark_scan_fast_find_button)?.apply {
            imageTintList = uiSettings.toolbarIconInactiveTintColor?.let { color ->
                ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(color)
                )
            }
            setOnClickListener { listener?.onFastFindButtonClicked() }
        }
        fastFindButton?.visibility = if (uiSettings.isFastFindButtonVisible) View.VISIBLE else View.GONE
        updateSeparatorVisibility()

        // The gradient and separator fields are only assigned here, so updateGradients() at the
        // end of bind() is what applies their drawables and visibility.
        topGradient = findViewById(R.id.trigger_gradient_top)
        bottomGradient = findViewById(R.id.trigger_gradient_bottom)
        externalButtonSeparator = findViewById(R.id.external_button_separator)
        modeButtonSeparator = findViewById(R.id.mode_button_separator)

        // Adds the listener to the settings' listener list; the listener holds the toolbar weakly
        // and unbind() removes it.
        SettingsChangeListener(settings, this).also { changeListener ->
            settingsListener = changeListener
            settings.changeListeners.add(changeListener)
        }

        updateGradients()
        setSwipeListener(SparkScanToolbarListener(this))
    }

    /**
     * Example: setting visible, LARGE preview and ACCURATE precision give false; the same with any
     * other preview dimension gives true; a hidden setting always gives false.
     */
    private fun canShowTargetMode(): Boolean {
        if (!uiSettings.isTargetModeButtonVisible) {
            return false
        }

        if (viewSettings.previewDimension == SparkScanViewMiniPreviewDimension.LARGE) {
            return stateManager.scanningPrecision != SparkScanScanningPrecision.ACCURATE
        } else {
            return true
        }
    }

    /**
     * Falls back to built-in active and inactive colors when the settings leave them null.
     */
    private fun buildTintList(): ColorStateList {
        val selectedColor = uiSettings.toolbarIconActiveTintColor ?: Color.parseColor("#FBC02C")
        val unselectedColor = uiSettings.toolbarIconInactiveTintColor ?: Color.WHITE

        // Pressed states use the same color with its alpha lowered by 51.
        val pressedSelectedColor = Color.argb(
            max(0, Color.alpha(selectedColor) - 51),
            Color.red(selectedColor),
            Color.green(selectedColor),
            Color.blue(selectedColor)
        )
        // Example: opaque white with alpha 255 becomes alpha 204 when pressed; an alpha of 40
        // would go negative and is clamped to 0 by max.
        val pressedUnselectedColor = Color.argb(
            max(0, Color.alpha(unselectedColor) - 51),
            Color.red(unselectedColor),
            Color.green(unselectedColor),
            Color.blue(unselectedColor)
        )

        // ColorStateList returns the color of the first state set the view matches, so the
        // combined selected-and-pressed entry must come before the single ones, and the empty set,
        // which matches everything, must be last; e.g. a pressed, unselected button skips the
        // first entry and takes pressedUnselectedColor.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected, android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            ),
            intArrayOf(
                pressedSelectedColor,
                pressedUnselectedColor,
                selectedColor,
                unselectedColor
            )
        )
    }

    /**
     * Picks the gradient drawables from the state manager's hand mode, refreshes the separators
     * and the bottom gradient from the settings, then installs a scroll listener that takes over
     * gradient visibility.
     */
    private fun updateGradients() {
        val currentHandMode = stateManager.handMode

        val bottomDrawable = when (currentHandMode) {
            SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_right
            SparkScanViewHandMode.LEFT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left
            else -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left_top
        }
        bottomGradient?.setBackgroundResource(bottomDrawable)

        val topDrawable = when (currentHandMode) {
            SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_right_top
            else -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left_top
        }
        topGradient?.setBackgroundResource(topDrawable)

        updateSeparatorVisibility()
        updateBottomGradientVisibility()

        // canScrollVertically(-1) is true when content lies above, so the top gradient appears
        // once the list is scrolled away from its top, and the bottom gradient shows while content
        // remains below; each call replaces the previous listener.
        findViewById<ScrollView?>(R.id.toolbar_scroll_view)?.setOnScrollChangeListener { scrollView, _, _, _, _ ->
            topGradient?.visibility = if (scrollView.canScrollVertically(-1)) VISIBLE else GONE
            bottomGradient?.visibility = if (scrollView.canScrollVertically(1)) VISIBLE else GONE
        }
    }

    /**
     * Shows the bottom gradient when more than three buttons are counted from the settings, not
     * from the current view visibility, and hides it otherwise. Scrolling then overrides it through
     * the scroll listener in updateGradients().
     */
    private fun updateBottomGradientVisibility() {
        val visibleButtonCount = SparkScanVisibleButtonCounter.countVisibleButtons(uiSettings)
        bottomGradient?.visibility = if (visibleButtonCount > 3) VISIBLE else GONE
    }

    /**
     * Swaps the background and gradient drawables for the hand mode. The new background is
     * recolored with the configured color through setHandModeBackground().
     */
    fun applyHandMode(handMode: SparkScanViewHandMode) {
        setHandModeBackground(handMode)

        // Same drawable mapping as updateGradients(), but it uses the passed hand mode rather than
        // the state manager's and leaves separators and visibility untouched.
        val bottomDrawable = when (handMode) {
            SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_right
            SparkScanViewHandMode.LEFT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left
            else -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left_top
        }
        bottomGradient?.setBackgroundResource(bottomDrawable)

        val topDrawable = when (handMode) {
            SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_view_button_triggers_gradient_right_top
            else -> R.drawable.sc_spark_scan_view_button_triggers_gradient_left_top
        }
        topGradient?.setBackgroundResource(topDrawable)
    }

    /**
     * Both separators are computed from the settings flags and canShowTargetMode(), not from the
     * buttons' current visibility.
     */
    private fun updateSeparatorVisibility() {
        modeButtonSeparator?.let { modeSep ->
            val isAccurateMode = stateManager.scanningPrecision == SparkScanScanningPrecision.ACCURATE
            val canShowMode = canShowTargetMode()
            val hasVisibleButtons = uiSettings.isTorchButtonVisible || uiSettings.isScanningBehaviorButtonVisible ||
                                    uiSettings.isSoundButtonVisible || uiSettings.isHandModeButtonVisible ||
                                    uiSettings.isHapticButtonVisible

            // ACCURATE together with canShowMode implies the preview is not LARGE, since
            // canShowTargetMode() rejects LARGE with ACCURATE; e.g. ACCURATE, a non-LARGE preview
            // and the torch button enabled give VISIBLE.
            modeSep.visibility = if (isAccurateMode && canShowMode && hasVisibleButtons) {
                VISIBLE
            } else {
                GONE
            }
        }

        externalButtonSeparator?.let { externalSep ->
            val hasExternalButtons = uiSettings.isBarcodeCountButtonVisible || uiSettings.isFastFindButtonVisible
            val hasInternalButtons = canShowTargetMode() || uiSettings.isScanningBehaviorButtonVisible ||
                                     uiSettings.isHandModeButtonVisible || uiSettings.isHapticButtonVisible ||
                                     uiSettings.isSoundButtonVisible || uiSettings.isTorchButtonVisible
            // Drawn only between two non-empty groups; e.g. fast find enabled while every internal
            // button is hidden and target mode is unavailable leaves it GONE.
            externalSep.visibility = if (hasExternalButtons && hasInternalButtons) {
                VISIBLE
            } else {
                GONE
            }
        }
    }

    /**
     * Both the settings flag and stateManager.canSwitchHandMode must hold; the gradient is then
     * recomputed from the settings count.
     */
    private fun updateHandModeButton() {
        handModeButton?.visibility = if (uiSettings.isHandModeButtonVisible && stateManager.canSwitchHandMode) {
            VISIBLE
        } else {
            GONE
        }
        updateBottomGradientVisibility()
    }

    /**
     * Safe to call twice or before bind(): when no listener is stored, the lateinit uiSettings is
     * never read, and the field is cleared after removal.
     */
    fun unbind() {
        val listener = settingsListener
        if (listener != null) {
            uiSettings.changeListeners.remove(listener)
        }
        settingsListener = null
    }

    /**
     * Changes only the selected state and visibility; the background and gradients need
     * applyHandMode().
     */
    fun setHandModeSelected(handMode: SparkScanViewHandMode) {
        handModeButton?.isSelected = handMode == SparkScanViewHandMode.LEFT
        updateHandModeButton()
    }

    /**
     * Same background choice and recoloring as in bind(), but for the passed mode; the drawable
     * must be set before recoloring because the color goes onto the new background.
     */
    fun setHandModeBackground(handMode: SparkScanViewHandMode) {
        setBackgroundResource(
            when (handMode) {
                SparkScanViewHandMode.RIGHT -> R.drawable.sc_spark_scan_button_toolbar_background_right
                SparkScanViewHandMode.LEFT -> R.drawable.sc_spark_scan_button_toolbar_background_left
            }
        )
        val bgColor = uiSettings.toolbarBackgroundColor ?: Color.parseColor("#CC121619")
        (background as? GradientDrawable)?.let { gd ->
            gd.setColor(ColorStateList.valueOf(bgColor))
        }
    }

    /**
     * The bottom gradient is recomputed from a count that takes only uiSettings, not the
     * visibility passed in here.
     */
    fun setFlashVisibility(visibility: Int) {
        flashButton?.visibility = visibility
        updateBottomGradientVisibility()
    }

    /**
     * Every state other than ON deselects the torch button.
     */
    fun setTorchState(newTorchState: TorchState) {
        flashButton?.isSelected = when (newTorchState) {
            TorchState.ON -> true
            else -> false
        }
    }

    fun setContinuousSelected(scanningBehavior: SparkScanScanningBehavior) {
        continuousModeButton?.let {
            it.isSelected = when (scanningBehavior) {
                SparkScanScanningBehavior.CONTINUOUS -> true
                else -> false
            }
        }
    }

    /**
     * Delegates to the target mode button and leaves its visibility unchanged.
     */
    fun setScanningMode(scanningMode: SparkScanScanningMode) {
        targetModeButton?.updateScanningMode(scanningMode)
    }

    fun setHapticSelected(selected: Boolean) {
        hapticButton?.let {
            it.isSelected = selected
        }
    }

    fun setAudioSelected(selected: Boolean) {
        audioButton?.let {
            it.isSelected = selected
        }
    }

    /**
     * Implemented as a (String) -> Unit so it fits in changeListeners; the changed property's name
     * is ignored, and any change refreshes all the visibilities below.
     */
    private class SettingsChangeListener(
        private val settings: SparkScanViewUISettings,
        toolbar: SparkScanViewTriggerToolbar
    ) : (String) -> Unit {

        /**
         * Weak so that the settings' listener list does not keep the toolbar alive; once the
         * toolbar is collected, invoke() does nothing.
         */
        private val toolbarRef = WeakReference(toolbar)

        /**
         * The torch button is not refreshed here; its visibility comes only from
         * setFlashVisibility().
         */
        override fun invoke(property: String) {
            toolbarRef.get()?.let {
                updateContinuousVisibility(it)
                updateTargetModeVisibility(it)
                updateHapticVisibility(it)
                updateAudioVisibility(it)
                updateHandModeButton(it)
                updateBarcodeCountVisibility(it)
                updateFastFindVisibility(it)
            }
        }

        /**
         * These helpers read the toolbar's private fields, which a nested class may do; each one
         * sets a button from its settings flag, then refreshes the dependent separator or
         * gradient.
         */
        companion object {
            private fun updateBarcodeCountVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.barcodeCountButton?.visibility = if (toolbar.uiSettings.isBarcodeCountButtonVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateSeparatorVisibility()
            }

            private fun updateFastFindVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.fastFindButton?.visibility = if (toolbar.uiSettings.isFastFindButtonVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateSeparatorVisibility()
            }

            private fun updateHandModeButton(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.updateHandModeButton()
            }

            private fun updateHapticVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.hapticButton?.visibility = if (toolbar.uiSettings.isHapticButtonVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateBottomGradientVisibility()
            }

            private fun updateContinuousVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.continuousModeButton?.visibility = if (toolbar.uiSettings.isScanningBehaviorButtonVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateBottomGradientVisibility()
            }

            private fun updateAudioVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.audioButton?.visibility = if (toolbar.uiSettings.isSoundButtonVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateBottomGradientVisibility()
            }

            /**
             * Target mode also depends on the state manager's precision and the preview dimension,
             * so it is re-evaluated on any settings change and drives both the gradient and the
             * separators.
             */
            private fun updateTargetModeVisibility(toolbar: SparkScanViewTriggerToolbar) {
                toolbar.targetModeButton?.visibility = if (toolbar.canShowTargetMode()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toolbar.updateBottomGradientVisibility()
                toolbar.updateSeparatorVisibility()
            }
        }
    }
}
