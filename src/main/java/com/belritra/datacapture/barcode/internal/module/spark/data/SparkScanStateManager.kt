package com.belritra.datacapture.barcode.internal.module.spark.data

import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningBehavior
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanScanningPrecision
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.source.TorchState

/**
 * The scanner state that the toolbar shows. Its owner sets it and pushes each change to the
 * toolbar through the toolbar's setters.
 */
class SparkScanStateManager {
    var handMode: SparkScanViewHandMode = SparkScanViewHandMode.RIGHT
    var scanningMode: SparkScanScanningMode = SparkScanScanningMode.DEFAULT
    var torchState: TorchState = TorchState.OFF
    var scanningBehavior: SparkScanScanningBehavior = SparkScanScanningBehavior.SINGLE
    var isHapticEnabled: Boolean = true
    var isSoundEnabled: Boolean = true
    var scanningPrecision: SparkScanScanningPrecision = SparkScanScanningPrecision.DEFAULT
    var canSwitchHandMode: Boolean = true
}
