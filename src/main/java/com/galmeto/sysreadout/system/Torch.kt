package com.galmeto.sysreadout.system

import android.hardware.camera2.CameraManager

/**
 * Global flash state. [callback] keeps [on] in sync with the torch of [cameraId], so changes made
 * outside the app show up as well.
 */
object Torch {
    var on = false
    var cameraId: String? = null
    var listening = false

    /**
     * Events for other cameras are ignored, and while cameraId is null no event changes on.
     */
    val callback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(camId: String, enabled: Boolean) {
            if (camId == cameraId) {
                on = enabled
            }
        }
    }
}
