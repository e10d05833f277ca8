/*
 * Two preview sizes; with ACCURATE precision, LARGE hides target mode.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

enum class SparkScanViewMiniPreviewDimension {
    REGULAR,
    LARGE
}
