/*
 * Turns the reply to a pass status request into one OrigoInternalIPApiErrorCodes value and hands
 * it to the listener's onFailure. With a response, it first looks for one chosen header holding a
 * date and compares it with TimeUtils.now() within a stored tolerance. A date outside that window
 * sets a stored flag, reports an event through LorvoTorManager and ends with the invalid date/time
 * code; otherwise the JSON body is read as ProvisionStatus and its status code is mapped. With no
 * response, that stored flag decides between invalid date/time and network error for status -1.
 * Throughout, the static counterA and counterB in OrigoDataProvider are stepped, and some parities
 * end the call with an exception.
 */
package app.pass

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import app.location.ProvisionStatus
import app.network.api.ApiClient
import service.TimeUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.ip.OrigoInternalIPApiErrorCodes
import com.selbevia.origo.network.provider.OrigoDataProvider
import okhttp3.Response
import java.util.HashSet
import kotlin.math.sign

class PassStatusCallback : ApiClient.ResponseCallback {
    /**
     * Holds the listener given to the second constructor; onResult casts it to
     * OrigoDataProvider.CipherHelper before anything else.
     */
    @JvmField
    val target: Any

    constructor() {
        // Here target is a HashSet, so the cast in onResult throws ClassCastException; onResult
        // needs the CipherHelper constructor.
        this.target = HashSet<Any>()
    }

    constructor(ipErrorListener: OrigoDataProvider.CipherHelper) {
        this.target = ipErrorListener
    }

    override fun onResult(status: Int, parsedMsg: Response?, s: String?) {
        var response = parsedMsg
        val listener = this.target as OrigoDataProvider.CipherHelper

        // Steps the provider's branch counters; an odd step rejects the call.
        val entry = OrigoDataProvider.counterA + 99
        OrigoDataProvider.counterB = entry % 128
        val entryNext = OrigoDataProvider.counterB + 93
        OrigoDataProvider.counterA = entryNext % 128
        // Example: counterA 0 gives counterB 99 and entryNext 192, which is even, so the call goes
        // on; counterA 1 gives entryNext 193 and throws.
        if (entryNext % 2 != 0) {
            throw NullPointerException()
        }

        if (response != null) {
            var code: OrigoInternalIPApiErrorCodes? = null
            val headers = response.headers.iterator()
            while (headers.hasNext()) {
                val header = headers.next()
                val key = header.first
                val headerName = arrayOfNulls<Any>(1)
                OrigoDataProvider.decryptChars("", 64271 - (ViewConfiguration.getPressedStateDuration() shr 16), headerName)
                // Only a header whose name matches, ignoring case, is checked; every other header
                // is skipped.
                if (!key.equals((headerName[0] as String).intern(), true)) {
                    continue
                }
                val matched = OrigoDataProvider.counterB + 83
                OrigoDataProvider.counterA = matched % 128

                val lastModifiedText = TimeUtils.normalizeDate(header.second)
                val pattern = arrayOfNulls<Any>(1)
                OrigoDataProvider.decodeLongs("", 1 - SystemClock.elapsedRealtime().sign, pattern)
                // Parses the normalized header date into epoch milliseconds using a pattern
                // obtained from decodeLongs.
                val lastModified: Long = TimeUtils.toMillis(lastModifiedText, (pattern[0] as String).intern())
                val now: Long = TimeUtils.now()
                val toleranceKey = arrayOfNulls<Any>(1)
                OrigoDataProvider.decryptChars("", 17784 - ViewConfiguration.getGlobalActionKeyTimeout().sign, toleranceKey)
                // The tolerance defaults to 600000 ms, ten minutes, when nothing is stored under
                // that key.
                val tolerance = EncryptedPrefs.getLong((toleranceKey[0] as String).intern(), 600000L)
                val earliest = lastModified - tolerance

                // The date is accepted within the stored tolerance around the header time.
                var inRange = false
                // Example: lastModified 1,000,000 and tolerance 600,000 accept now from 400,000 to
                // 1,600,000; even inside that window inRange is true only when the stepped state
                // is odd.
                if (now <= tolerance + lastModified) {
                    val checked = OrigoDataProvider.counterB + 13
                    var state = checked % 128
                    OrigoDataProvider.counterA = state
                    if (earliest <= now) {
                        state += 117
                        OrigoDataProvider.counterB = state % 128
                        inRange = state % 2 != 0
                    }
                }

                if (inRange) {
                    // An accepted date clears the stored flag, and scanning goes on with later
                    // headers.
                    val clearedKey = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decodeLongs("", ViewConfiguration.getScrollDefaultDelay() shr 16, clearedKey)
                    EncryptedPrefs.putBoolean((clearedKey[0] as String).intern(), false)
                    continue
                }

                val flagKey = arrayOfNulls<Any>(1)
                OrigoDataProvider.decodeLongs("", android.os.Process.myPid() shr 22, flagKey)
                // Sets the flag that the status -1 branch reads on a later call, then reports a
                // message carrying lastModified and now.
                EncryptedPrefs.putBoolean((flagKey[0] as String).intern(), true)
                val manager = LorvoTorManager.getInstance()
                val message = StringBuilder(64)
                val prefix = arrayOfNulls<Any>(1)
                OrigoDataProvider.decryptChars("", 33071 - (ViewConfiguration.getScrollBarSize() shr 8), prefix)
                message.append((prefix[0] as String).intern()).append(lastModified)
                val separator = arrayOfNulls<Any>(1)
                OrigoDataProvider.decryptChars("", View.MeasureSpec.getSize(0) + 9127, separator)
                manager.reportEvent(message.append((separator[0] as String).intern()).append(now).toString())

                // The first rejected date ends the header scan and skips body parsing.
                code = OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_INVALID_DATE_TIME
                break
            }

            if (code == null) {
                val body = response.body

                // Malformed JSON yields null, which maps to server error below; a null body throws
                // at body!!.
                val provision = try {
                    GsonBuilder()
                        .serializeNulls().create().fromJson(body!!.string(), ProvisionStatus::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }

                if (status == 200) {
                    // Codes 615 and 622 both map to revoked; any other code, or no parsed status,
                    // gives server error.
                    code = when (provision?.getStatusCode()) {
                        607 -> OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_ACTIVE
                        615 -> OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_REVOKED
                        620 -> OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_UPDATED
                        622 -> OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_REVOKED
                        else -> OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_SERVER_ERROR
                    }
                } else {
                    code = OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_SERVER_ERROR
                }
            }

            if (code != null) {
                // Every outcome, pass-active included, reaches the listener through onFailure.
                listener.onFailure(code)
            }
        } else {
            val code: OrigoInternalIPApiErrorCodes
            // With no response, status -1 is read through the flag left by an earlier rejected
            // date: set means invalid date/time, unset means network error.
            if (status == -1) {
                val branch = OrigoDataProvider.counterA + 7
                OrigoDataProvider.counterB = branch % 128
                val flagKey = arrayOfNulls<Any>(1)
                OrigoDataProvider.decodeLongs("", TextUtils.indexOf("", ""), flagKey)
                val dateInvalid = EncryptedPrefs.getBoolean((flagKey[0] as String).intern())
                // An even branch value ends the call with ArithmeticException before any code is
                // delivered.
                if (branch % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                if (dateInvalid) {
                    code = OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_INVALID_DATE_TIME
                } else {
                    code = OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_NETWORK_ERROR
                    val after = OrigoDataProvider.counterA + 111
                    OrigoDataProvider.counterB = after % 128
                }
            } else {
                // Any status other than -1 without a response is reported as server error.
                code = OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_SERVER_ERROR
            }

            listener.onFailure(code)
            val reported = OrigoDataProvider.counterA + 55
            OrigoDataProvider.counterB = reported % 128
        }

        val exit = OrigoDataProvider.counterA + 53
        OrigoDataProvider.counterB = exit % 128
    }

}
