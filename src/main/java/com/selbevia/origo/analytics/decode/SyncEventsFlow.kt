/*
 * Posts an event id through SyncClient's api and sends the outcome to a FlowCollector: a
 * JsonHolder wrapping the parsed response name on success, otherwise a SourceHolder carrying an
 * ErrorStatus. The JSON keys used to read a failure message are produced at run time by
 * buildString, which maps characters of charTable through static methods resolved by reflection.
 * invokeTarget caches each resolved Method by numeric id, and fillString builds the method names
 * from keyBytes. The companion's statics are set in its init block before any of these helpers
 * run.
 */
package com.selbevia.origo.analytics.decode

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.codec2.ValueHolder
import app.reflect.ResourceLoader
import com.selbevia.origo.analytics.error.MelErrorCode
import com.d.cipher.Pair2
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import status.ErrorStatus

class SyncEventsFlow(
  private val client: SyncClient,
  private val eventId: String,
) {
  /**
   * Any exception in the try block, such as a name that is not valid JSON or a missing key, is
   * turned into the generic failure holder.
   */
  suspend fun collect(collector: FlowCollector<Any>) {
    try {
      val response = client.api.postPayload(eventId)
      // Success needs both a valid response and a name, and that name must still parse as a JSON
      // object or the catch branch runs.
      if (response.isValid && response.hasName()) {
        val jsonObject = JSONObject(response.name ?: "")
        val data: Any = jsonObject
        collector.emit(ValueHolder.JsonHolder(data))
      } else {
        // Failure responses are expected to carry a JSON body in name; the message is read from a
        // top-level key when it is present, otherwise from a key inside a nested object.
        val jsonObject = JSONObject(response.name ?: "")
        val hasKey = arrayOfNulls<Any>(1)
        // buildString writes its decoded key into hasKey[0]; the first argument is the shift added
        // to each byte before it indexes the char table.
        buildString(127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), "", hasKey)
        val message: String =
          if (jsonObject.has((hasKey[0] as String).intern())) {
            val body = JSONObject(response.name ?: "")
            val messageKey = arrayOfNulls<Any>(1)
            buildString(TextUtils.getOffsetAfter("", 0) + 127, "", messageKey)
            body.getString((messageKey[0] as String).intern())
          } else {
            val body = JSONObject(response.name ?: "")
            val objectKey = arrayOfNulls<Any>(1)
            buildString(android.os.Process.getElapsedCpuTime().sign + 126, "", objectKey)
            val nested = body.getJSONObject((objectKey[0] as String).intern())
            val messageKey = arrayOfNulls<Any>(1)
            buildString(126 - TextUtils.indexOf("", '0', 0, 0), "", messageKey)
            nested.getString((messageKey[0] as String).intern())
          }
        // The response code goes along with the message, while the exception path passes null
        // instead.
        val data: Any =
          ValueHolder.SourceHolder(
            ErrorStatus(
              MelErrorCode.MEL_EVENTS_SYNC_FAILED.name,
              message,
            ),
            response.code,
          )
        collector.emit(data)
      }
    } catch (e: Exception) {
      // Falls back to the error code's own message and a null response code.
      val data: Any =
        ValueHolder.SourceHolder(
          ErrorStatus(
            MelErrorCode.MEL_EVENTS_SYNC_FAILED.name,
            MelErrorCode.MEL_EVENTS_SYNC_FAILED.message,
          ),
          null,
        )
      collector.emit(data)
    }
  }

  companion object {
    /**
     * Source bytes for fillString; initStatics sets an empty array, and they are read only when a
     * requested name is longer than one byte.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Only its low three bits are used, to choose fillString arguments in buildString; 201 and 7
     * gives 1.
     */
    private var mask = 0
    /**
     * Sole argument to the method cached under -1596037560, whose Int result is subtracted from
     * every output char.
     */
    private var seed = -1833118137
    /**
     * Lookup table indexed by byte plus shift in buildString.
     */
    private var charTable: CharArray? = CharArray(0)
    /**
     * When false, buildString throws instead of producing a string.
     */
    private var active = true

    /**
     * Runs when the companion is loaded, so mask and keyBytes are set before buildString first
     * reads them.
     */
    init {
      initStatics()
    }

    private fun initStatics() {
      keyBytes = byteArrayOf()
      mask = 201
    }

    // Decodes a method name from keyBytes into out[0].
    private fun fillString(
      start: Int,
      base: Short,
      halfLength: Short,
      out: Array<Any?>,
    ) {
      // Each following byte is the previous one minus key[keyIndex], a running difference that
      // starts at 115 - base.
      var value = 115 - base
      // The length is always odd: halfLength 0 gives 1 byte, and 1 gives 3.
      val length = (halfLength * 2) + 1
      var keyIndex = 3 - (start * 3)
      val key = keyBytes
      val result = ByteArray(length)
      var position = -1
      val last = length - 1
      // Without a key array the start value is rebased on keyIndex and last.
      if (key == null) {
        value = -keyIndex + last
        position = -1
      }
      while (true) {
        position++
        keyIndex++
        result[position] = value.toByte()
        // The end check comes before the key read, so a one-byte result never touches key.
        if (position == last) {
          // This String constructor puts each byte in the low eight bits of a char with hibyte 0,
          // giving chars from 0 to 255.
          out[0] = java.lang.String(result, 0) as String
          return
        }
        value = -key!![keyIndex] + value
      }
    }

    // Decodes an obfuscated string into out[0].
    private fun buildString(
      shift: Int,
      encoded: String,
      out: Array<Any?>,
    ) {
      val bytes = (encoded as java.lang.String).getBytes("")
      val pair = Pair2()
      // Each char of charTable goes through the method cached under 947494422; the converted copy
      // replaces chars for this call only, and charTable itself is not updated.
      var chars = charTable
      if (chars != null) {
        val src = chars
        val length = src.size
        val translated = CharArray(length)
        var index = 0
        while (index < length) {
          val args = arrayOf<Any?>(src[index].code)
          translated[index] =
            invokeTarget(947494422, args) {
              val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
              val cls =
                ResourceLoader.loadClass(
                  86 - packedPosition.sign,
                  18 - ExpandableListView.getPackedPositionGroup(0L),
                  View.resolveSizeAndState(0, 0, 0).toChar(),
                ) as Class<*>
              // With mask 201, low is 1 and prev is 0, so fillString yields a one-byte name.
              val low = (mask and 7).toByte()
              val prev = (low - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              fillString(prev.toInt(), low.toShort(), prev.toShort(), name)
              cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
            } as Char
          index++
        }
        chars = translated
      }
      // Fetched once per call and applied to every output char.
      val intValue =
        invokeTarget(-1596037560, arrayOf<Any?>(seed)) {
          val minVolume = AudioTrack.getMinVolume()
          val cls =
            ResourceLoader.loadClass(
              Color.argb(0, 0, 0, 0) + 1026,
              20 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
              (-16773012 - Color.rgb(0, 0, 0)).toChar(),
            ) as Class<*>
          val zero: Byte = 0
          val same = zero
          val name = arrayOfNulls<Any>(1)
          fillString(same.toInt(), zero.toShort(), same.toShort(), name)
          cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
        } as Int
      // pair drives the loop: first holds the byte count and second the current position.
      if (active) {
        pair.first = bytes.size
        val cs = CharArray(pair.first)
        pair.second = 0
        while (pair.second < pair.first) {
          val position = pair.second
          val last = pair.first - 1
          // Bytes are read back to front: with 3 bytes, position 0 uses bytes[2] and position 2
          // uses bytes[0].
          cs[position] = chars!![bytes[last - position] + shift] - intValue
          // pair.second is not changed in this method, so the loop ends only when the invoked
          // method advances it.
          invokeTarget(1832922137, arrayOf<Any?>(pair, pair)) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val cls =
              ResourceLoader.loadClass(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 713,
                18 - MotionEvent.axisFromString(""),
                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 17964).toChar(),
              ) as Class<*>
            val two: Byte = 2
            val start = (two - 2).toByte()
            val name = arrayOfNulls<Any>(1)
            fillString(start.toInt(), two.toShort(), start.toShort(), name)
            cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
          }
        }
        out[0] = String(cs)
        return
      }
      // Reached only when active is false, leaving out[0] unset.
      throw NullPointerException()
    }

    // Looks up the method once, caches it under the given id and invokes it statically.
    private fun invokeTarget(
      id: Int,
      args: Array<Any?>,
      findMethod: () -> Method,
    ): Any? =
      try {
        // The cache is keyed by the numeric id, so findMethod runs only on the first call for each
        // id.
        val cache = ResourceLoader.methodCache
        var method = cache[id]
        if (method == null) {
          method = findMethod()
          cache[id] = method
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        // Reflection wraps errors thrown by the target in InvocationTargetException, so rethrowing
        // the cause surfaces the target's own exception; errors without a cause, such as a failed
        // getMethod lookup, are rethrown unchanged.
        throw (e.cause ?: e)
      }
  }
}
