/*
 * Turns the settings' eight visibility flags into a list and counts the true ones; with fresh
 * settings that gives six, since only the barcode-count and fast-find buttons start hidden.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewUISettings

object SparkScanVisibleButtonCounter {
    /** How many of the toolbar's buttons the settings set visible. */
    fun countVisibleButtons(settings: SparkScanViewUISettings): Int = listOf(
        settings.isTorchButtonVisible,
        settings.isScanningBehaviorButtonVisible,
        settings.isHandModeButtonVisible,
        settings.isTargetModeButtonVisible,
        settings.isHapticButtonVisible,
        settings.isSoundButtonVisible,
        settings.isBarcodeCountButtonVisible,
        settings.isFastFindButtonVisible
    ).count { it }
}
