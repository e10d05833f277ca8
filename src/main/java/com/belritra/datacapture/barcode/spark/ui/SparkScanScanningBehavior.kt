/*
 * CONTINUOUS selects the toolbar's continuous-mode button; SINGLE leaves it unselected.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanScanningBehavior {
    SINGLE,
    CONTINUOUS
}
