/*
 * TARGET selects the toolbar's target-mode button; DEFAULT leaves it unselected.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanScanningMode {
    DEFAULT,
    TARGET
}
