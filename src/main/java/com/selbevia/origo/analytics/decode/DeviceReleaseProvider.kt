package com.selbevia.origo.analytics.decode

import android.os.Build

/** The device's Android release, for a recorded event. */
object DeviceReleaseProvider : () -> String {
    override fun invoke(): String = Build.VERSION.RELEASE
}
