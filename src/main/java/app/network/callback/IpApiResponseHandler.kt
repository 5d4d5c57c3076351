/*
 * Checks each HTTP result against the device clock and reports the outcome, as an error code, to
 * whatever listener the delegate holds. For a non-null response, each header whose name matches a
 * decoded string is parsed as a date. If that date is outside a stored tolerance of the current
 * time, the handler sets a stored flag, reports an event and stops. Otherwise the status code, or
 * a status read from a 202 body, picks the code to report.
 */
package app.network.callback

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.network.api.ApiClient
import com.google.gson.GsonBuilder
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.ip.OrigoInternalIPApiErrorCodes
import app.location.ProvisionStatus
import okhttp3.Response
import app.pass.ReflectiveStrings
import service.TimeUtils
import app.sync.OrigoSyncService
import java.net.HttpURLConnection

class IpApiResponseHandler : ApiClient.ResponseCallback {
    @JvmField
    var delegate: Any? = null

    constructor()

    constructor(syncService: OrigoSyncService) {
        delegate = syncService
    }

    constructor(group: ViewGroup) {
        // Stores the group's overlay rather than the group itself.
        delegate = group.getOverlay()
    }

    override fun onResult(
        statusCode: Int,
        response: Response?,
        errorMessage: String?
    ) {
        val listener = delegate as ReflectiveStrings.ErrorListener
        if (response != null) {
            // Every header is visited, and names are compared ignoring case, so more than one
            // matching header is each checked in turn.
            for ((key, value) in response.headers) {
                val headerName = arrayOfNulls<Any>(1)
                ReflectiveStrings.decodeLongMask("", Color.green(0), headerName)
                if (!key.equals((headerName[0] as String).intern(), ignoreCase = true)) {
                    continue
                }
                // The value is normalised, then converted to milliseconds with a pattern that is
                // also decoded at run time.
                val dateValue = TimeUtils.normalizeDate(value)
                val dateFormat = arrayOfNulls<Any>(1)
                ReflectiveStrings.decodeLongMask("", TextUtils.indexOf("", ""), dateFormat)
                val serverTime: Long =
                    TimeUtils.toMillis(dateValue, (dateFormat[0] as String).intern())
                val currentTime: Long = TimeUtils.now()
                val toleranceKey = arrayOfNulls<Any>(1)
                ReflectiveStrings.decodeLongMask(
                    "",
                    ViewConfiguration.getMaximumFlingVelocity() shr 16,
                    toleranceKey
                )
                // Falls back to 10 minutes, 600,000 ms, when nothing is stored under the decoded
                // key.
                val tolerance: Long = EncryptedPrefs.getLong(
                    (toleranceKey[0] as String).intern(),
                    DateUtils.MINUTE_IN_MILLIS * 10
                )
                // The server date must lie within the stored tolerance of the device clock
                val tsInRange: Boolean =
                    currentTime <= serverTime + tolerance && serverTime - tolerance <= currentTime
                // With serverTime 1,000,000 and tolerance 600,000, any currentTime from 400,000
                // through 1,600,000 passes, while 1,700,000 fails.
                if (!tsInRange) {
                    val flagKey = arrayOfNulls<Any>(1)
                    ReflectiveStrings.decodePermuted(
                        "",
                        14886 - TextUtils.indexOf("", '0', 0, 0),
                        flagKey
                    )
                    // The flag is persisted before the event is reported and the listener is
                    // notified.
                    EncryptedPrefs.putBoolean((flagKey[0] as String).intern(), true)
                    val manager = LorvoTorManager.getInstance()
                    val prefix = arrayOfNulls<Any>(1)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    ReflectiveStrings.decodeLongMask(
                        "",
                        1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        prefix
                    )
                    // The event text is the decoded prefix, serverTime, the decoded separator and
                    // currentTime, joined in that order.
                    val builder = StringBuilder(64).append((prefix[0] as String).intern()).append(serverTime)
                    val separator = arrayOfNulls<Any>(1)
                    ReflectiveStrings.decodeLongMask("", ViewConfiguration.getTouchSlop() shr 8, separator)
                    manager.reportEvent(
                        builder.append((separator[0] as String).intern()).append(currentTime).toString()
                    )
                    ReflectiveStrings.ErrorListener.ErrorNotifier.notifyListener(
                        listener,
                        OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_INVALID_DATE_TIME
                    )
                    // Returning here means the status code is never examined and no later headers
                    // are checked.
                    return
                } else {
                    val flagKey = arrayOfNulls<Any>(1)
                    ReflectiveStrings.decodePermuted(
                        "",
                        Drawable.resolveOpacity(0, 0) + 14887,
                        flagKey
                    )
                    // A date within range writes false under a key decoded the same way, then
                    // moves on to the next header.
                    EncryptedPrefs.putBoolean((flagKey[0] as String).intern(), false)
                }
            }
            // OkHttp reports -1 when the length is unknown, so only a 202 whose body is declared
            // zero-length takes this branch.
            if (statusCode == HttpURLConnection.HTTP_ACCEPTED && (response.body != null) && response.body!!
                .contentLength().toInt() == 0
            ) {
                ReflectiveStrings.ErrorListener.ErrorNotifier.notifyListener(
                    listener,
                    OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_NO_ERROR
                )
                return
            }

            var finalError = statusCode
            if (statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                val gson = GsonBuilder().serializeNulls().create()
                // For a 202 with content, the statusCode from the JSON body replaces the HTTP
                // status; string() consumes the body, so it can be read only once.
                val provisionStatus =
                    gson.fromJson(
                        response.body!!
                            .string(), ProvisionStatus::class.java
                    )
                finalError = provisionStatus.statusCode
            }
            ReflectiveStrings.ErrorListener.ErrorNotifier.notifyListener(
                listener,
                OrigoInternalIPApiErrorCodes.fromCode(finalError)
            )
            return
        }

        // When there is no response, the raw status is mapped instead, and errorMessage must be
        // non-null.
        listener.onError(
            OrigoInternalIPApiErrorCodes.fromCode(statusCode),
            errorMessage!!
        )
    }
}
