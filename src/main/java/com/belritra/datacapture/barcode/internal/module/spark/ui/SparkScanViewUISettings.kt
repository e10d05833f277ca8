/*
 * Colours start null, and the button flags start true except barcode count and fast find; every
 * property uses the observable delegate that notifying builds.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * What the toolbar shows and in which colours. Setting any property calls every listener in
 * changeListeners with that property's name.
 */
class SparkScanViewUISettings {
    /**
     * Listeners are called in list order; the tests expect the list empty after unbind.
     */
    val changeListeners: MutableList<(String) -> Unit> = mutableListOf()

    var toolbarBackgroundColor: Int? by notifying(null)
    var toolbarIconActiveTintColor: Int? by notifying(null)
    var toolbarIconInactiveTintColor: Int? by notifying(null)

    var isTorchButtonVisible: Boolean by notifying(true)
    var isScanningBehaviorButtonVisible: Boolean by notifying(true)
    var isHandModeButtonVisible: Boolean by notifying(true)
    var isTargetModeButtonVisible: Boolean by notifying(true)
    var isHapticButtonVisible: Boolean by notifying(true)
    var isSoundButtonVisible: Boolean by notifying(true)
    var isBarcodeCountButtonVisible: Boolean by notifying(false)
    var isFastFindButtonVisible: Boolean by notifying(false)

    /**
     * Runs after the value is stored, even when it did not change, and passes only the name, so
     * listeners read the new value themselves.
     */
    private fun <T> notifying(initialValue: T): ReadWriteProperty<Any?, T> =
        Delegates.observable(initialValue) { property, _, _ ->
            changeListeners.forEach { it(property.name) }
        }
}
