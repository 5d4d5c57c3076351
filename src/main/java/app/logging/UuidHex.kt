/*
 * Converts a UUID to 16 bytes, and hex strings to bytes and back, with the hex work done by
 * HexUtils.
 */
package app.logging

import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.nio.ByteBuffer
import java.util.UUID

inline fun uuidToBytes(uuid: UUID): ByteArray {
  // ByteBuffer is big-endian by default, so the high 64 bits fill bytes 0 to 7 and the low bits
  // fill bytes 8 to 15.
  val byteBuf: ByteBuffer = ByteBuffer.wrap(ByteArray(16)).apply {
    putLong(uuid.mostSignificantBits)
    putLong(uuid.leastSignificantBits)
  }
  return byteBuf.array()
}

inline fun hexToBytes(str: String): ByteArray = HexUtils.toBytes(str)
inline fun bytesToHex(raw: ByteArray): String = HexUtils.toHex(raw)
