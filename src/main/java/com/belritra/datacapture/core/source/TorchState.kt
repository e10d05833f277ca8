/*
 * Torch off or on; ON selects the toolbar's flash button.
 */
package com.belritra.datacapture.core.source

enum class TorchState {
    OFF,
    ON
}
