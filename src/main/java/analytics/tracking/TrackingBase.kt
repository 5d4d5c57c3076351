/*
 * Base for trackers: track always forwards to the subclass's dispatch with isSync set to true.
 */
package analytics.tracking

import com.selbevia.origo.analytics.error.MelEventTrackException

abstract class TrackingBase {
    @Throws(MelEventTrackException::class)
    fun track(eventName: String, eventParams: HashMap<String, Any>?) {
        dispatch(eventName, eventParams, true)
    }

    @Throws(MelEventTrackException::class)
    abstract fun dispatch(
        eventName: String,
        eventParams: HashMap<String, Any>?,
        isSync: Boolean
    )
}
