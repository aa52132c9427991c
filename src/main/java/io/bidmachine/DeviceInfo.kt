/*
 * Reads the model and hardware names from Build on every call, with nothing stored between calls.
 */
package io.bidmachine

import android.os.Build

class DeviceInfo {
    fun getModel(): String? = Build.MODEL

    fun getHWV(): String? = Build.HARDWARE
}
