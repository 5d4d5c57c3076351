package com.selbevia.origo.analytics.crypto

import app.reflect.ResourceLoader

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Frame
import com.d.cipher.RoundState
import org.json.JSONObject
import java.lang.reflect.Method
import java.security.SecureRandom
import java.util.Random

object StringDecryptor {
    @JvmField
    var keyA = '\u0000'

    @JvmField
    var keyB = '\u0000'

    @JvmField
    var keyC = '\u0000'

    @JvmField
    var keyD = '\u0000'

    @JvmField
    var keyE = '\u0000'

    @JvmField
    var tableBytes: ByteArray? = null

    @JvmField
    var charTable: CharArray? = null

    // Branch counters that steer which decoding path is taken.
    @JvmField
    var cipherCounter = 0

    @JvmField
    var cipherToggle = 1

    @JvmField
    var callCounter = 0

    @JvmField
    var callToggle = 1

    @JvmField
    val random: SecureRandom

    init {
        initTable()
        cipherCounter = 0
        cipherToggle = 1
        callCounter = 0
        callToggle = 1
        initKeys()
        android.os.Process.myPid()
        random = SecureRandom()
        val step = callToggle + 71
        callCounter = step % 128
    }

    @JvmStatic
    fun decodeString(
        offset: Byte,
        length: Int,
        source: String,
        out: Array<Any?>,
    ) {
        val step = cipherCounter + 105
        cipherToggle = step % 128
        if (step % 2 != 0) {
            val chars = source.toCharArray()
            val nextStep = cipherToggle + 97
            cipherCounter = nextStep % 128
            val frame = Frame()
            var table = charTable
            var start = 1
            if (table != null) {
                val tableStep = cipherCounter + 125
                cipherToggle = tableStep % 128
                val size = table.size
                val mapped = CharArray(size)
                if (tableStep % 2 != 0) {
                    start = 0
                }
                for (index in start until size) {
                    val original = table[index]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[888871159]
                        if (method == null) {
                            val classId = 1086 - TextUtils.getOffsetAfter("", 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner =
                                ResourceLoader.loadClass(
                                    classId,
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 19,
                                    (
                                        1 -
                                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                                    ).toChar(),
                                ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 3.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[888871159] = method
                        }
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }

            val key = keyE
            val keyValue: Char
            try {
                val args = arrayOf<Any?>(key.code)
                val cache = ResourceLoader.methodCache
                var method = cache[888871159]
                if (method == null) {
                    val owner =
                        ResourceLoader.loadClass(
                            Color.argb(0, 0, 0, 0) + 1086,
                            20 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 3.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[888871159] = method
                }
                keyValue = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairLength: Int
            if (length % 2 != 0) {
                val oddStep = cipherToggle + 57
                cipherCounter = oddStep % 128
                if (oddStep % 2 != 0) {
                    pairLength = length + 120
                    result[pairLength] = (chars[pairLength].code + offset).toChar()
                } else {
                    pairLength = length - 1
                    result[pairLength] = (chars[pairLength].code - offset).toChar()
                }
            } else {
                pairLength = length
            }

            // Decode the characters pairwise through the lookup table.
            if (pairLength > 1) {
                var index = 0
                while (true) {
                    frame.position = index
                    if (index >= pairLength) {
                        break
                    }
                    val first = chars[index]
                    frame.mark = first
                    val next = index + 1
                    val second = chars[next]
                    frame.fill = second
                    if (first == second) {
                        result[index] = (first.code - offset).toChar()
                        result[next] = (second.code - offset).toChar()
                    } else {
                        val intType = Int::class.javaPrimitiveType
                        val cache = ResourceLoader.methodCache
                        val column: Int
                        try {
                            val args =
                                arrayOf<Any?>(
                                    frame, frame, keyValue.code, frame, frame, keyValue.code,
                                    frame, frame, keyValue.code, frame, frame, keyValue.code, frame,
                                )
                            var method = cache[-64870448]
                            if (method == null) {
                                val owner =
                                    ResourceLoader.loadClass(
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1006,
                                        20 - TextUtils.getTrimmedLength(""),
                                        TextUtils.indexOf("", "", 0).toChar(),
                                    ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 2.toShort(), name)
                                val types =
                                    arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java,
                                    )
                                method = owner.getMethod(name[0] as String, *types)
                                cache[-64870448] = method
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = frame.offset
                        if (column == secondColumn) {
                            val tableIndex: Int
                            try {
                                val args =
                                    arrayOf<Any?>(
                                        frame, frame, keyValue.code, keyValue.code, frame, frame,
                                        keyValue.code, keyValue.code, frame, keyValue.code, frame,
                                    )
                                var method = cache[-330103791]
                                if (method == null) {
                                    val owner =
                                        ResourceLoader.loadClass(
                                            View.getDefaultSize(0, 0) + 732,
                                            19 - Color.argb(0, 0, 0, 0),
                                            ExpandableListView.getPackedPositionType(0L).toChar(),
                                        ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 0, tableBytes!!.size.toByte().toShort(), name)
                                    val types =
                                        arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java,
                                        )
                                    method = owner.getMethod(name[0] as String, *types)
                                    cache[-330103791] = method
                                }
                                tableIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val other = frame.stride * keyValue.code + frame.offset
                            val position = frame.position
                            result[position] = table!![tableIndex]
                            result[position + 1] = table[other]
                        } else {
                            val firstRow = frame.width
                            val secondRow = frame.stride
                            if (firstRow == secondRow) {
                                val rowStep = cipherToggle + 29
                                cipherCounter = rowStep % 128
                                val shiftedFirst = (frame.limit + keyValue.code - 1) % keyValue.code
                                frame.limit = shiftedFirst
                                val shiftedSecond = (secondColumn + keyValue.code - 1) % keyValue.code
                                frame.offset = shiftedSecond
                                val position = frame.position
                                result[position] = table!![firstRow * keyValue.code + shiftedFirst]
                                result[position + 1] = table[secondRow * keyValue.code + shiftedSecond]
                            } else {
                                val other = secondRow * keyValue.code + frame.limit
                                val position = frame.position
                                result[position] = table!![firstRow * keyValue.code + secondColumn]
                                result[position + 1] = table[other]
                            }
                        }
                    }
                    index = frame.position + 2
                }
            }

            for (index in 0 until length) {
                val xorStep = cipherToggle + 77
                cipherCounter = xorStep % 128
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
            return
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun generateToken(): String {
        val builder = StringBuilder(16)
        var i = 0
        while (i < 16) {
            val alphabetLength = TextUtils.indexOf("", "") + 62
            val alphabet = arrayOfNulls<Any>(1)
            decryptBlock("", alphabetLength, alphabet)
            val characters = (alphabet[0] as String).intern()
            val generator: Random = random
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val boundLength = 61 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val bound = arrayOfNulls<Any>(1)
            decryptBlock("", boundLength, bound)
            builder.append(characters[generator.nextInt((bound[0] as String).intern().length)])
            i++
            val step = callCounter + 79
            callToggle = step % 128
        }
        val token = builder.toString()
        val step = callToggle + 55
        callCounter = step % 128
        return token
    }

    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean {
        try {
            val permitted: Boolean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permitted = true
            } else {
                val permissionLength = 28 - View.getDefaultSize(0, 0)
                val permission = arrayOfNulls<Any>(1)
                decryptBlock("", permissionLength, permission)
                permitted = hasPermission(context, (permission[0] as String).intern())
            }
            if (!permitted) {
                return false
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            return false
        }

        val step = callCounter + 33
        callToggle = step % 128
        val variant = step % 2

        val bluetoothAdapter: BluetoothAdapter =
            try {
                val serviceName = arrayOfNulls<Any>(1)
                if (variant == 0) {
                    val offset = (35 % (ViewConfiguration.getMaximumDrawingCacheSize() shl 23)).toByte()
                    val distance = PointF.length(0.0f, 2.0f)
                    val nameLength = (if (distance > 1.0f) 1 else if (distance == 1.0f) 0 else -1) * 30
                    decodeString(offset, nameLength, "", serviceName)
                } else {
                    val offset = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 77).toByte()
                    val distance = PointF.length(0.0f, 0.0f)
                    val nameLength = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 9
                    decodeString(offset, nameLength, "", serviceName)
                }
                val bluetoothManager =
                    context.getSystemService((serviceName[0] as String).intern()) as BluetoothManager
                bluetoothManager.adapter ?: return false
            } catch (e: SecurityException) {
                e.printStackTrace()
                return false
            }

        val enabledStep = callCounter + 71
        callToggle = enabledStep % 128
        return try {
            bluetoothAdapter.isEnabled
        } catch (e: SecurityException) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun hasPermission(
        context: Context,
        permission: String,
    ): Boolean {
        val step = callToggle + 69
        callCounter = step % 128
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        val deniedStep = callToggle + 1
        callCounter = deniedStep % 128
        return false
    }

    @JvmStatic
    fun jsonByteLength(j: JSONObject): Int {
        val step = callCounter + 9
        callToggle = step % 128
        val length = j.toString().toByteArray(Charsets.UTF_8).size
        val endStep = callCounter + 85
        callToggle = endStep % 128
        return length
    }

    @JvmStatic
    fun initKeys() {
        keyC = '\udfa2'
        keyB = '\u10aa'
        keyA = '\ue8e2'
        keyD = '\ue005'
        charTable = charArrayOf()
        keyE = '\u2aaf'
    }

    @JvmStatic
    fun decryptBlock(
        source: String,
        length: Int,
        out: Array<Any?>,
    ) {
        val step = cipherToggle + 29
        cipherCounter = step % 128
        val chars = source.toCharArray()
        val state = RoundState()
        val result = CharArray(chars.size)
        state.round = 0
        val cipherBlock = CharArray(2)
        while (state.round < chars.size) {
            var position = state.round
            val blockStep = cipherToggle + 95
            cipherCounter = blockStep % 128
            var sum = 58224
            if (blockStep % 2 == 0) {
                cipherBlock[0] = chars[position]
                position++
                cipherBlock[1] = chars[position]
            } else {
                cipherBlock[1] = chars[position]
                position--
                cipherBlock[0] = chars[position]
            }

            // Sixteen rounds of a TEA-style mix on the two-character block.
            for (round in 0 until 16) {
                val right = cipherBlock[1]
                val left = cipherBlock[0]
                val leftMix =
                    (left.code + sum) xor
                        ((left.code shl 4) + (keyC.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val roundKey = keyD
                val cache = ResourceLoader.methodCache
                val newRight: Char
                try {
                    val args = arrayOf<Any?>(right.code, leftMix, leftShift, roundKey.code)
                    var method = cache[759755869]
                    if (method == null) {
                        val classId = View.combineMeasuredStates(0, 0) + 873
                        val nameLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner =
                            ResourceLoader.loadClass(
                                classId,
                                nameLength,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0.toShort(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        cache[759755869] = method
                    }
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cipherBlock[1] = newRight

                val currentLeft = cipherBlock[0]
                val rightMix =
                    (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyA.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val secondKey = keyB
                val newLeft: Char
                try {
                    val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, secondKey.code)
                    var method = cache[759755869]
                    if (method == null) {
                        val classId = 872 - ExpandableListView.getPackedPositionChild(0L)
                        val nameLength = ExpandableListView.getPackedPositionGroup(0L) + 19
                        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner =
                            ResourceLoader.loadClass(
                                classId,
                                nameLength,
                                (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1).toChar(),
                            ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0.toShort(), name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType, intType, intType)
                        cache[759755869] = method
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cipherBlock[0] = newLeft
                sum -= 40503
            }

            val index = state.round
            result[index] = cipherBlock[0]
            result[index + 1] = cipherBlock[1]

            // Advances the round state to the next block.
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = ResourceLoader.methodCache
                var method = cache[-470179232]
                if (method == null) {
                    val owner =
                        ResourceLoader.loadClass(
                            1166 - Color.alpha(0),
                            17 - KeyEvent.getModifierMetaStateMask().toByte(),
                            TextUtils.getTrimmedLength("").toChar(),
                        ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x37.toShort(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-470179232] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(result, 0, length)
    }

    @JvmStatic
    fun initTable() {
        tableBytes = byteArrayOf()
    }

    @JvmStatic
    fun decodeMethodName(
        count: Int,
        start: Int,
        seed: Short,
        out: Array<Any?>,
    ) {
        val bytes = tableBytes
        var value = seed + 67
        var position = start * 3 + 4
        val size = count * 3 + 1
        val decoded = ByteArray(size)
        val last = size - 1
        var index: Int
        if (bytes == null) {
            var next = position
            next++
            index = 0
            value = position + value
            position = next
        } else {
            index = 0
        }
        while (true) {
            decoded[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one character with a zero high byte.
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
                return
            }
            index++
            val delta = bytes!![position]
            position++
            value = delta + value
        }
    }
}
