/*
 * Holds a record of a serial number, a title and a tag, and gives it value equality, hashing and a
 * text form built from those three fields. The text form joins string pieces made by the
 * companion's decrypt. decrypt runs a per-character loop whose steps are methods found by
 * reflection through ResourceLoader, named by decodeName, and cached by integer id. The
 * companion's flowCounter and flowMirror are mutable static fields that hashCode, equals and
 * toString read and rewrite as they run, so all instances share them. The companion init fills the
 * table and keys before any member can run.
 */
package com.selbevia.origo.api.sds.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import app.hashing.HashCombiner
import text.MessageBuilder
import com.d.cipher.Token
import java.lang.reflect.Method

/**
 * The three public fields are set only by the constructor, and equals, hashCode and toString all
 * derive their results from them.
 */
class OrigoSdsEntity(
  @JvmField val serial: Long,
  @JvmField val title: String,
  @JvmField val tag: String
) {
  companion object {
    // 0x8aa38227e7d7e3cd as a signed long
    private const val XOR_MASK = -0x755c7dd818281c33L

    /**
     * decodeName reads this to step from one name byte to the next; initTable assigns it during
     * companion init.
     */
    @JvmField var decodeTable: ByteArray? = null
    /**
     * Once written, both counters stay in 0..127, because each update takes a positive constant
     * plus a counter value modulo 128.
     */
    @JvmField var flowCounter: Int = 0
    @JvmField var flowMirror: Int = 0
    @JvmField var xorKeyInt: Int = 0
    @JvmField var xorKeyChar: Char = '\u0000'
    @JvmField var xorKeyLong: Long = 0L
    /**
     * initTable runs first, so decodeTable is non-null before any decodeName call can reach the
     * table branch.
     */
    init {
      initTable()
      flowCounter = 0
      flowMirror = 1
      xorKeyInt = -405281843
      xorKeyChar = '\ue3cd'
      xorKeyLong = 2838844774134110201L
    }

    // Decodes an obfuscated string into out[0]; the cipher steps are looked up reflectively and cached.
    @JvmStatic
    fun decrypt(seed: Char, text: String, key: String, offset: Int, out: Array<Any?>) {
      val keyChars = key.toCharArray()
      val textChars = text.toCharArray()
      val stateSource = "".toCharArray()
      val token = Token()
      val keyLength = keyChars.size
      val keyState = CharArray(keyLength)
      val stateLength = stateSource.size
      val state = CharArray(stateLength)
      System.arraycopy(keyChars, 0, keyState, 0, keyLength)
      System.arraycopy(stateSource, 0, state, 0, stateLength)
      // Only the first key char is mixed with seed, so the same key gives different output for
      // different seeds.
      keyState[0] = (keyState[0].code xor seed.code).toChar()
      state[2] = (state[2].code + offset.toChar().code).toChar()
      val textLength = textChars.size
      val result = CharArray(textLength)
      // The called methods receive token and share it; its position drives the loop and its marker
      // is read after the reflective steps, so the four calls must stay in this order.
      token.position = 0
      while (token.position < textLength) {
        val methodCache = ResourceLoader.methodCache
        // Each step uses the same pattern: it looks up a Method by a fixed id in
        // ResourceLoader.methodCache. On a miss it loads the owner class, builds the name with
        // decodeName and caches the Method, so later characters and calls skip the lookup.
        val stateIndex = try {
          val args = arrayOf<Any?>(token)
          var method = methodCache.get(868111226)
          if (method == null) {
            val owner = ResourceLoader.loadClass(713 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
              19 - View.resolveSize(0, 0), (KeyEvent.keyCodeFromString("") + 17964).toChar()) as Class<*>
            val first: Byte = 0
            val second = (first + 1).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeName(first, second, (second - 1).toShort(), nameOut)
            method = owner.getMethod(nameOut[0] as String, Any::class.java)
            methodCache.put(868111226, method)
          }
          (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        // The returned index selects the key and state slots that this step reads and then
        // overwrites.
        val keyIndex = try {
          val args = arrayOf<Any?>(token)
          var method = methodCache.get(-1543929734)
          if (method == null) {
            val classId = 1106 - (ViewConfiguration.getTapTimeout() shr 16)
            val classSize = 20 - TextUtils.getOffsetAfter("", 0)
            val minVolume = AudioTrack.getMinVolume()
            val owner = ResourceLoader.loadClass(classId, classSize,
              (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1).toChar()) as Class<*>
            val first: Byte = 0
            val second = (first + 3).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeName(first, second, (second - 3).toShort(), nameOut)
            method = owner.getMethod(nameOut[0] as String, Any::class.java)
            methodCache.put(-1543929734, method)
          }
          (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        // Indexing by position % 4 requires keyState to hold at least four chars.
        val keyMix = keyState[token.position % 4].code * 32718
        val stateChar = state[stateIndex]
        // This call's return value is not used, so it runs only for its effect on token.
        try {
          val args = arrayOfNulls<Any>(3)
          args[2] = stateChar.code
          args[1] = keyMix
          args[0] = token
          var method = methodCache.get(-706639657)
          if (method == null) {
            val classId = 1166 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val classSize = (ViewConfiguration.getTouchSlop() shr 8) + 18
            val cpuTime = android.os.Process.getElapsedCpuTime()
            val owner = ResourceLoader.loadClass(classId, classSize,
              (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()) as Class<*>
            val first: Byte = 0
            val second = first
            val nameOut = arrayOfNulls<Any>(1)
            decodeName(first, second, second.toShort(), nameOut)
            val name = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(3)
            types[0] = Any::class.java
            types[1] = Integer.TYPE
            types[2] = Integer.TYPE
            method = owner.getMethod(name, *types)
            methodCache.put(-706639657, method)
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        val indexedMix = keyState[keyIndex].code * 32718
        val indexedStateChar = state[stateIndex]
        val nextChar = try {
          val args = arrayOfNulls<Any>(2)
          args[1] = indexedStateChar.code
          args[0] = indexedMix
          var method = methodCache.get(882554922)
          if (method == null) {
            val owner = ResourceLoader.loadClass(287 - TextUtils.indexOf("", ""), -16777190 - Color.rgb(0, 0, 0),
              (37479 - View.resolveSizeAndState(0, 0, 0)).toChar()) as Class<*>
            val first: Byte = 0
            val nameOut = arrayOfNulls<Any>(1)
            decodeName(first, (first.toInt() or 7).toByte(), first.toShort(), nameOut)
            val name = nameOut[0] as String
            val types = arrayOfNulls<Class<*>>(2)
            types[0] = Integer.TYPE
            types[1] = Integer.TYPE
            method = owner.getMethod(name, *types)
            methodCache.put(882554922, method)
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        // Writing back into state and keyState makes each output char depend on the ones before
        // it, so characters must be produced strictly in order.
        state[keyIndex] = nextChar
        val outputChar = token.marker
        keyState[keyIndex] = outputChar
        val position = token.position
        // The three key terms do not change inside the loop, so each text char is XORed with the
        // same combined key plus that step's marker. The final toInt().toChar() keeps only the low
        // 16 bits.
        result[position] = (outputChar.code.toLong() xor textChars[position].code.toLong() xor
          (xorKeyLong xor XOR_MASK) xor
          (xorKeyInt.toLong() xor XOR_MASK).toInt().toLong() xor
          (xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
        token.position = position + 1
      }
      // Results go through out[0] instead of a return value, and callers read and cast that slot.
      out[0] = String(result)
    }

    // Builds a reflective method name from the byte table into out[0].
    @JvmStatic
    fun decodeName(lengthSeed: Byte, base: Byte, tableOffset: Short, out: Array<Any?>) {
      // With lengthSeed 0, which every call here passes, length is 1, and the name is the single
      // char base + 65. For example, base 3 yields "D" and base 0 yields "A".
      var tableIndex = 4 - tableOffset * 2
      val length = 1 - lengthSeed * 4
      val table = decodeTable
      var current = base + 65
      val bytes = ByteArray(length)
      val last = length - 1
      var pos: Int
      // This branch runs only if decodeTable was never assigned. It moves current by the starting
      // index so that later steps still have a base to subtract from.
      if (table == null) {
        current += -tableIndex
        tableIndex++
        pos = 0
      } else {
        pos = 0
      }
      while (true) {
        bytes[pos] = current.toByte()
        // The name is complete once the last slot is filled; for a one-byte name this happens on
        // the first pass, before the table is read.
        if (pos == last) {
          // Each byte becomes one char with a zero high byte
          out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
          return
        }
        pos++
        current += -table!![tableIndex]
        tableIndex++
      }
    }

    @JvmStatic
    fun initTable() {
      // This table lets decodeName produce only one-byte names without indexing past its end, and
      // every call shown asks for exactly that.
      decodeTable = byteArrayOf()
    }
  }

  /**
   * The branch depends on the shared flowCounter. For example, flowCounter 0 gives flow 75, which
   * is odd, so the HashCombiner branch runs and flowMirror becomes 75.
   */
  override fun hashCode(): Int {
    val flow = flowCounter + 75
    flowMirror = flow % 128
    val combined: Int
    if (flow % 2 == 0) {
      combined = (serial.hashCode() shl 127) / title.hashCode() * 32
    } else {
      // HashCombiner.combine receives title, the serial hash scaled by 31, and 31 as the
      // multiplier.
      val serialPart = serial.hashCode() * 31
      combined = HashCombiner.combine(title, serialPart, 31)
    }
    val result = tag.hashCode() + combined
    // Continuing the example, nextFlow is 75 + 63 = 138, so flowCounter becomes 10 for the next
    // caller.
    val nextFlow = flowMirror + 63
    flowCounter = nextFlow % 128
    val parity = nextFlow % 2
    return result
  }

  override fun toString(): String {
    // The initial capacity of 97 only sizes the buffer; the builder grows if the pieces and fields
    // need more.
    val builder = StringBuilder(97)
    val firstSeed = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
    val bitsPerPixel = ImageFormat.getBitsPerPixel(0)
    val firstOut = arrayOfNulls<Any>(1)
    decrypt(firstSeed, "",
      "", bitsPerPixel + 1, firstOut)
    // Each decrypted piece is interned before it is appended, and the field values follow their
    // pieces in the order serial, title, tag.
    val withSerial = builder.append((firstOut[0] as String).intern()).append(serial)
    val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
    val secondSeed = (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1).toChar()
    val secondOffset = TextUtils.indexOf("", '0', 0) + 1
    val secondOut = arrayOfNulls<Any>(1)
    decrypt(secondSeed, "", "", secondOffset, secondOut)
    val withTitle = withSerial.append((secondOut[0] as String).intern()).append(title)
    val thirdSeed = ExpandableListView.getPackedPositionGroup(0L).toChar()
    val floatValue = TypedValue.complexToFloat(0)
    val thirdOffset = if (floatValue > 0.0F) 1 else if (floatValue == 0.0F) 0 else -1
    val thirdOut = arrayOfNulls<Any>(1)
    decrypt(thirdSeed, "", "", thirdOffset, thirdOut)
    val withTag = withTitle.append((thirdOut[0] as String).intern()).append(tag)
    val cpuTime = android.os.Process.getElapsedCpuTime()
    val fourthSeed = (28725 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
    val fourthOffset = -1927483338 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
    val fourthOut = arrayOfNulls<Any>(1)
    decrypt(fourthSeed, "", "", fourthOffset, fourthOut)
    // MessageBuilder.build receives the fourth decrypted piece together with the builder that
    // holds the three labelled fields.
    val text = MessageBuilder.build(fourthOut[0] as String, withTag)
    // With flowCounter 10, flow is 127, which is odd, so flowMirror becomes 127 and the built text
    // is returned at once.
    val flow = flowCounter + 117
    flowMirror = flow % 128
    if (flow % 2 != 0) {
      return text
    }
    val divisor = 0
    val failure = 20 / divisor
    return text
  }

  override fun equals(other: Any?): Boolean {
    // The same reference skips all field checks and falls through to the true result at the end.
    if (this !== other) {
      if (other !is OrigoSdsEntity) {
        return false
      }
      // The serial is compared first because it is a primitive check and rules out most mismatches
      // before any string comparison.
      if (serial != other.serial) {
        return false
      }
      if (title != other.title) {
        val flow = flowCounter + 31
        flowMirror = flow % 128
        return flow % 2 == 0
      }
      if (tag != other.tag) {
        return false
      }
      val flow = flowMirror + 73
      flowCounter = flow % 128
      if (flow % 2 == 0) {
        return true
      }
      throw NullPointerException()
    }
    // For an identical reference, flowMirror is updated from flowCounter + 43, and the parity has
    // no effect on the result.
    val flow = flowCounter + 43
    flowMirror = flow % 128
    val parity = flow % 2
    return true
  }
}
