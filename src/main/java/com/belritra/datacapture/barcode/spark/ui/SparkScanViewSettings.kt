/*
 * View-level settings; here only the mini-preview size, which starts as REGULAR.
 */
package com.belritra.datacapture.barcode.spark.ui

import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewMiniPreviewDimension

class SparkScanViewSettings {
    var previewDimension: SparkScanViewMiniPreviewDimension = SparkScanViewMiniPreviewDimension.REGULAR
}
