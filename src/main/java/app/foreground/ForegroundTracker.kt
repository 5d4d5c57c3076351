package app.foreground

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Follows the app's activities and tells the SDK when the app comes to the foreground and, a
 * moment after the last activity pauses with none resumed again (BackgroundStateTask), when it
 * went to the background.
 */
class ForegroundTracker(@JvmField val listener: Listener, @JvmField val context: Context) :
    Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onForegroundState()

        fun onBackgroundState()
    }

    @JvmField
    val logger: Logger = LoggerFactory.getLogger(ForegroundTracker::class.java)
    @JvmField
    var hasResumed = false
    @JvmField
    var inBackground = true
    private val handler = Handler(Looper.getMainLooper())
    private var backgroundCheck: Runnable? = null

    override fun onActivityResumed(activity: Activity) {
        inBackground = false
        backgroundCheck?.let { handler.removeCallbacks(it) }
        if (!hasResumed) {
            hasResumed = true
            listener.onForegroundState()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        inBackground = true
        val check = BackgroundStateTask(this, activity.localClassName)
        backgroundCheck = check
        handler.postDelayed(check, BACKGROUND_DELAY_MS)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val BACKGROUND_DELAY_MS = 500L

        @JvmField
        var primaryCounter = 0
        @JvmField
        var secondaryCounter = 0

        /** Log-text decoder; its table is not in the tree, so it decodes nothing. */
        @JvmStatic
        fun decodeBytes(key: Byte, length: Int, encoded: String, out: Array<Any?>) {
            out[0] = encoded
        }

        /** Log-text decoder; its table is not in the tree, so it decodes nothing. */
        @JvmStatic
        fun decodeString(key: Char, encoded: String, extra: String, offset: Int, out: Array<Any?>) {
            out[0] = encoded
        }
    }
}
