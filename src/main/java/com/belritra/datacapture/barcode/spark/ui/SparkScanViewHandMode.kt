/*
 * LEFT selects the hand-mode button and gives the toolbar left-side drawables.
 */
package com.belritra.datacapture.barcode.spark.ui

enum class SparkScanViewHandMode {
    LEFT,
    RIGHT
}
