/*
 * Acts as both owner and tap listener of one toolbar. onCreate binds it to this activity's
 * settings and state before showing it, and onDestroy unbinds it. Each toggle handler writes the
 * flipped value into stateManager first, then hands that stored value to the matching toolbar
 * setter, so the buttons and the state agree.
 */
package com.belritra.datacapture.barcode

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.belritra.datacapture.barcode.internal.module.spark.data.SparkScanStateManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewScanButtonView
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningBehavior
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewSettings
import com.belritra.datacapture.core.source.TorchState

/**
 * The README's example: a screen that owns the toolbar. It binds the toolbar, answers its taps by
 * flipping the state and pushes each change back through the toolbar's setters.
 */
class ToolbarExampleActivity : Activity(), SparkScanViewScanButtonView.ScanButtonListener {
    /**
     * Handed to the toolbar through bind; property changes made later reach it through the change
     * listeners.
     */
    val uiSettings = SparkScanViewUISettings()
    val stateManager = SparkScanStateManager()
    lateinit var toolbar: SparkScanViewTriggerToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = SparkScanViewTriggerToolbar(this)
        // The activity passes itself as the tap listener, and fresh view settings keep the regular
        // preview size.
        toolbar.bind(uiSettings, this, stateManager, SparkScanViewSettings())
        setContentView(toolbar)
    }

    override fun onDestroy() {
        // Detaches the toolbar from uiSettings, whose change list the tests expect to be empty
        // after unbind.
        toolbar.unbind()
        super.onDestroy()
    }

    override fun onTorchButtonClicked() {
        // The torch starts OFF, so the first tap turns it ON and the flash button becomes
        // selected.
        stateManager.torchState = if (stateManager.torchState == TorchState.ON) TorchState.OFF else TorchState.ON
        toolbar.setTorchState(stateManager.torchState)
    }

    override fun onScanningBehaviorButtonClicked() {
        stateManager.scanningBehavior = when (stateManager.scanningBehavior) {
            SparkScanScanningBehavior.SINGLE -> SparkScanScanningBehavior.CONTINUOUS
            SparkScanScanningBehavior.CONTINUOUS -> SparkScanScanningBehavior.SINGLE
        }
        toolbar.setContinuousSelected(stateManager.scanningBehavior)
    }

    override fun onHandModeButtonClicked() {
        stateManager.handMode = when (stateManager.handMode) {
            SparkScanViewHandMode.LEFT -> SparkScanViewHandMode.RIGHT
            SparkScanViewHandMode.RIGHT -> SparkScanViewHandMode.LEFT
        }
        // setHandModeSelected updates the button, and applyHandMode swaps the side-specific
        // backgrounds; starting from RIGHT, one tap gives LEFT.
        toolbar.setHandModeSelected(stateManager.handMode)
        toolbar.applyHandMode(stateManager.handMode)
    }

    override fun onTargetModeButtonClicked() {
        stateManager.scanningMode = when (stateManager.scanningMode) {
            SparkScanScanningMode.DEFAULT -> SparkScanScanningMode.TARGET
            SparkScanScanningMode.TARGET -> SparkScanScanningMode.DEFAULT
        }
        toolbar.setScanningMode(stateManager.scanningMode)
    }

    override fun onHapticButtonClicked() {
        // Haptic starts enabled, so the first tap disables it and the button ends up unselected.
        stateManager.isHapticEnabled = !stateManager.isHapticEnabled
        toolbar.setHapticSelected(stateManager.isHapticEnabled)
    }

    override fun onSoundButtonClicked() {
        stateManager.isSoundEnabled = !stateManager.isSoundEnabled
        toolbar.setAudioSelected(stateManager.isSoundEnabled)
    }

    override fun onBarcodeCountButtonClicked() {
        // These two buttons change no state here; they only show a short toast.
        Toast.makeText(this, R.string.sc_spark_scan_barcode_count, Toast.LENGTH_SHORT).show()
    }

    override fun onFastFindButtonClicked() {
        Toast.makeText(this, R.string.sc_spark_scan_fast_find, Toast.LENGTH_SHORT).show()
    }
}
