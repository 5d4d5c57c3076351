package analytics.sds

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.crypto2.KeystoreCipher
import app.crypto2.SecurePrefs
import app.reflect.ResourceLoader
import app.sds.SdsRecord
import com.d.cipher.Token
import com.selbevia.origo.analytics.crypto.StringDecryptor
import com.selbevia.origo.analytics.data.sds.common.MelLorvoTorException
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.sign

class SdsEntityLoader(
    val entityDao: MelSdsDao
) {
    val stringCipher: KeystoreCipher = KeystoreCipher()

    suspend fun loadEntities(limit: Int): SdsRecord {
        val decryptedEntities = mutableListOf<MelSdsEntity>()
        var jsonObjects = arrayOf<JSONObject>()
        val entityNames = mutableListOf<String>()
        var totalBytes = 0
        for (entity in entityDao.getPage(limit)!!) {
            try {
                val decryptedSubtitle = stringCipher.decryptString(entity.getSubtitle())
                val json = JSONObject(decryptedSubtitle)
                val decodedTag = arrayOfNulls<Any>(1)
                sdsEntityLoader(
                    ((ViewConfiguration.getFadingEdgeLength() shr 16) + 4163).toChar(),
                    "", "", Color.alpha(0), decodedTag
                )
                if (json.has((decodedTag[0] as String).intern())) {
                    val decodedField = arrayOfNulls<Any>(1)
                    val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val friction = ViewConfiguration.getScrollFriction()
                    sdsEntityLoader(
                        (4162 - packedChild.sign).toChar(), "", "",
                        1 - (if (friction > 0f) 1 else if (friction == 0f) 0 else -1), decodedField
                    )
                    val fieldValue: String? = json.getString((decodedField[0] as String).intern())
                    // A missing field value is filled in from the stored preferences
                    if (fieldValue == null || fieldValue.isEmpty()) {
                        val decodedPrefKey = arrayOfNulls<Any>(1)
                        sdsEntityLoader(
                            ((ViewConfiguration.getTapTimeout() shr 16) + 41211).toChar(), "", "",
                            TextUtils.lastIndexOf("", '0', 0) + 1, decodedPrefKey
                        )
                        val storedValue: String? =
                            SecurePrefs.getString((decodedPrefKey[0] as String).intern(), "")
                        if (storedValue != null && storedValue.isNotEmpty()) {
                            val decodedTarget = arrayOfNulls<Any>(1)
                            sdsEntityLoader(
                                ((ViewConfiguration.getTapTimeout() shr 16) + 4163).toChar(), "", "",
                                Color.rgb(0, 0, 0) + 16777216, decodedTarget
                            )
                            val targetKey = (decodedTarget[0] as String).intern()
                            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val decodedSource = arrayOfNulls<Any>(1)
                            sdsEntityLoader(
                                (packedGroup.sign + 41211).toChar(), "", "",
                                ViewConfiguration.getDoubleTapTimeout() shr 16, decodedSource
                            )
                            json.put(targetKey, SecurePrefs.getString((decodedSource[0] as String).intern(), ""))
                        }
                    }
                }
                totalBytes += StringDecryptor.jsonByteLength(json)
                if (totalBytes >= 0xFFC00) {
                    break
                }
                entityNames.add(entity.getTitle())
                jsonObjects += json
                decryptedEntities.add(
                    MelSdsEntity(
                        entity.getTimestamp(),
                        entity.getTitle(),
                        decryptedSubtitle,
                        entity.getCategory()
                    )
                )
            } catch (e: MelLorvoTorException) {
                SecurePrefs.delete(entity.getTitle())
            }
        }
        val sdsJson = JSONArray(jsonObjects).toString()
        return SdsRecord(
            entries = decryptedEntities,
            name = sdsJson,
            tags = entityNames
        )
    }

    suspend fun countEntities(): Int {
        return entityDao.count()!!
    }

    suspend fun deleteOlderThan(timestamp: Long) {
        entityDao.deleteOlderThan(timestamp)
    }

    suspend fun delete(key: String) {
        suspendCoroutineUninterceptedOrReturn<Any?> { entityDao.deleteByKey(it, key) }
    }

    suspend fun delete(keys: List<String>) {
        entityDao.deleteByIds(keys)
    }

    companion object {
        var keyBytes: ByteArray? = null

        var xorMask = -1781366527
        var charKey = '\uE3CD'
        var longKey = -8456772567366638643L

        private val MASK = 0x8aa38227e7d7e3cdUL.toLong()

        init {
            initKeyBytes()
            xorMask = -1781366527
            charKey = '\uE3CD'
            longKey = -8456772567366638643L
        }

        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        // Decodes an obfuscated string; the per-character steps are looked up reflectively and cached
        fun sdsEntityLoader(keyChar: Char, source: String, key: String, offset: Int, out: Array<Any?>) {
            val keyChars = key.toCharArray()
            val sourceChars = source.toCharArray()
            val seedChars = "".toCharArray()
            val token = Token()
            val keyLength = keyChars.size
            val keyState = CharArray(keyLength)
            val seedLength = seedChars.size
            val seedState = CharArray(seedLength)
            System.arraycopy(keyChars, 0, keyState, 0, keyLength)
            System.arraycopy(seedChars, 0, seedState, 0, seedLength)
            keyState[0] = (keyState[0].code xor keyChar.code).toChar()
            seedState[2] = (seedState[2].code + offset.toChar().code).toChar()
            val length = sourceChars.size
            val result = CharArray(length)
            token.position = 0
            while (token.position < length) {
                val cache = ResourceLoader.methodCache
                val seedIndex = try {
                    var method: Any? = cache[868111226]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            713 - TextUtils.indexOf("", ""),
                            18 - TextUtils.indexOf("", '0', 0),
                            (17964 - View.MeasureSpec.getSize(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        sdsEntityAppender(0, 1, 0, name)
                        method = target.getMethod(name[0] as String, Any::class.java)
                        cache[868111226] = method
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var method: Any? = cache[-1543929734]
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val target = ResourceLoader.loadClass(
                            cpuTime.sign + 1105,
                            20 - Color.argb(0, 0, 0, 0),
                            (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        sdsEntityAppender(0, 3, 0, name)
                        method = target.getMethod(name[0] as String, Any::class.java)
                        cache[-1543929734] = method
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = keyState[token.position % 4].code * 32718
                val seedChar = seedState[seedIndex]
                try {
                    var method: Any? = cache[-706639657]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val target = ResourceLoader.loadClass(
                            1166 - TextUtils.getCapsMode("", 0, 0),
                            KeyEvent.normalizeMetaState(0) + 18,
                            (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        sdsEntityAppender(0, 0, 0, name)
                        method = target.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-706639657] = method
                    }
                    (method as Method).invoke(null, token, mixed, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyMixed = keyState[keyIndex].code * 32718
                val nextSeedChar = seedState[seedIndex]
                val charValue = try {
                    var method: Any? = cache[882554922]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val target = ResourceLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 287,
                            (if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 25,
                            (37478 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        sdsEntityAppender(0, keyBytes!![1].toInt(), 0, name)
                        method = target.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[882554922] = method
                    }
                    (method as Method).invoke(null, keyMixed, nextSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                seedState[keyIndex] = charValue
                keyState[keyIndex] = token.value
                val current = keyState[keyIndex]
                val index = token.position
                val decoded = (current.code xor sourceChars[index].code).toLong() xor
                        (longKey xor MASK) xor
                        (xorMask.toLong() xor MASK).toInt().toLong() xor
                        (charKey.code.toLong() xor MASK).toInt().toChar().code.toLong()
                result[index] = decoded.toInt().toChar()
                token.position = index + 1
            }
            out[0] = String(result)
        }

        fun sdsEntityAppender(length: Int, start: Int, offset: Int, out: Array<Any?>) {
            var index = (offset * 4) + 4
            val bArr = keyBytes
            val size = (length * 2) + 1
            var value = start + 65
            val decoded = ByteArray(size)
            val last = size - 1
            var position = 0
            if (bArr == null) {
                index += 1
                value = last + value
            }
            while (true) {
                decoded[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
                    return
                }
                val step = bArr!![index]
                index += 1
                position = next
                value += step
            }
        }
    }
}
