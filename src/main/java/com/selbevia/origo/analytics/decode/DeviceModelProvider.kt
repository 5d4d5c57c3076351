package com.selbevia.origo.analytics.decode

import android.os.Build

/** The device's model, for a recorded event. */
object DeviceModelProvider : () -> String {
    override fun invoke(): String = Build.MODEL
}
