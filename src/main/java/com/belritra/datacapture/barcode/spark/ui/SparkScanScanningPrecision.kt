/*
 * ACCURATE shows the mode separator while target mode stays visible.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanScanningPrecision {
    DEFAULT,
    ACCURATE
}
