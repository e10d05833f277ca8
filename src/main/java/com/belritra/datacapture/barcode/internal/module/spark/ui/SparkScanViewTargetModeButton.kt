package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningMode

/** The toolbar's target-mode toggle: selected while the scanning mode is TARGET. */
class SparkScanViewTargetModeButton(context: Context, attrs: AttributeSet?) : ImageButton(context, attrs) {

    fun updateScanningMode(scanningMode: SparkScanScanningMode) {
        isSelected = scanningMode == SparkScanScanningMode.TARGET
    }
}
