package app.logging

import android.os.SystemClock

/** The device's monotonic clock (milliseconds since boot), unaffected by wall-clock changes. */
class SystemClock2 : Clock {
    override fun now(): Long = SystemClock.elapsedRealtime()
}
