package com.belritra.datacapture.barcode.internal.module.spark.ui

class SparkScanViewScanButtonView {

    /** Receives the toolbar's button taps; the toolbar's owner implements it. */
    interface ScanButtonListener {
        fun onTorchButtonClicked()
        fun onScanningBehaviorButtonClicked()
        fun onHandModeButtonClicked()
        fun onTargetModeButtonClicked()
        fun onHapticButtonClicked()
        fun onSoundButtonClicked()
        fun onBarcodeCountButtonClicked()
        fun onFastFindButtonClicked()
    }
}
