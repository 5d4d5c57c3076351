package app.net

import okio.Buffer as ByteBuffer2
import okhttp3.internal.parseHexDigit
import java.net.IDN
import java.net.InetAddress
import java.util.Arrays
import java.util.Locale

/**
 * Decodes an IPv6 address like 1111:2222:3333:4444:5555:6666:7777:8888 or ::1.
 */
fun parseIpv6(start: Int, end: Int, input: String): InetAddress? {
  val address = ByteArray(16)
  var b = 0
  var compress = -1
  var groupOffset = -1

  var i = start
  while (i < end) {
    if (b == address.size) return null // Too many groups.

    // Read a delimiter.
    if (i + 2 <= end && input.startsWith("::", i, false)) {
      // Compression "::" delimiter, which is anywhere in the input, including its prefix.
      if (compress != -1) return null // Multiple "::" delimiters.
      i += 2
      b += 2
      compress = b
      if (i == end) break
    } else if (b != 0) {
      // Group separator ":" delimiter.
      if (input.startsWith(":", i, false)) {
        i++
      } else if (input.startsWith(".", i, false)) {
        // An IPv4 address. Decode it from the last group's start over that group's two bytes.
        val addressStart = b - 2
        var addressOffset = addressStart
        var j = groupOffset
        while (true) {
          if (j < end) {
            if (addressOffset == address.size) return null // Too many octets.
            if (addressOffset != addressStart) {
              if (input[j] != '.') return null // Wrong delimiter.
              j++
            }
            // Parse one decimal number starting at j.
            var value = 0
            var k = j
            while (k < end) {
              val c = input[k]
              if (c < '0' || c > '9') break
              if (value == 0 && j != k) return null // Reject unnecessary leading '0's.

              value = value * 10 + c.code - '0'.code
              if (value > 255) return null // Value out of range.
              k++
            }
            val octetLength = k - j
            if (octetLength == 0) return null // No digits.

            address[addressOffset++] = value.toByte()
            j = k
          } else {
            if (addressOffset != addressStart + 4) return null // Too few octets.
            break
          }
        }
        b += 2
        break // The only IPv4 address component includes the ending.
      } else {
        return null; // Wrong delimiter.
      }
    }

    // Read a group, one to four hex digits.
    groupOffset = i
    var j=i
    var value = 0
    while (j<end){
        val hexDigit = input[j].parseHexDigit()
        if (hexDigit == -1) break
        value = (value shl 4) + hexDigit
        j++
    }
    i = j
    val groupLength = j - groupOffset
    if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.
    // We've successfully read a group. Assign its value to our byte array.
    address[b++] = ((value ushr 8) and 0xff).toByte()
    address[b++] = (value and 0xff).toByte()
  

  }
  if (b != address.size) {
    if (compress == -1) return null // Address didn't have compression or enough groups.

    // Shift the suffix forward.
    System.arraycopy(
      address, compress, address, address.size - (b - compress),
      b - compress
    )
    // Zero the gap left by shifting.
    Arrays.fill(address, compress, compress + (address.size - b), 0.toByte())
  }
  return InetAddress.getByAddress(address)
}

/** Returns the canonical address for `host`.  */
fun canonicalizeHost(host: String): String? {
  // If the input contains a :, it’s an IPv6 address.
  if (host.contains(":", false)) {
    // If the input is encased in square braces "[...]", drop 'em.
    val inetAddress = if (host.startsWith("[", false) && host.endsWith("]")) {
        parseIpv6(start = 1,host.length - 1, input = host)
    } else{
      parseIpv6(start = 0,host.length, input = host)
    }?: return null

    val address = inetAddress.address
    if (address.size == 16) return inet6AddressToAscii(address)
    if (address.size == 4) return inetAddress.getHostAddress() // An IPv4-mapped IPv6 address.
    throw AssertionError("Invalid IPv6 address: '$host'")
  }

  try {
    val result = IDN.toASCII(host).lowercase(Locale.US)
    if (result.isEmpty()) return null

    // Confirm that the IDN ToASCII result doesn't contain any illegal characters.
    var invalid = false
    for (c in result) {
      if (c.code <= 31 || c.code >= 127 || "".indexOf(c, 0, false) != -1) {
        invalid = true
        break
      }
    }
    return if (invalid) {
      null
    } else {
      result
    }
  } catch (_: IllegalArgumentException) {
    return null
  }
}

/**
 * Returns the IPv6 text form of [address]: 2-byte groups in hex separated by colons, with the longest
 * run of at least two zero groups written as "::".
 */
private fun inet6AddressToAscii(address: ByteArray): String {
  // Go through the address looking for the longest run of 0s. Each group is 2-bytes.
  var longestRunOffset:Int = -1
  var longestRunLength = 0
  run {
    var i = 0
    while (i < address.size) {
      var currentRunOffset = i
      // track leading zeroes in the iteration
      while (i < 16 && (address[i].toInt() == 0) && (address[i + 1].toInt() == 0)) {
        i += 2
      }
      val currentRunLength = i - currentRunOffset
      if (currentRunLength > longestRunLength && currentRunLength >= 4) {
        longestRunOffset = currentRunOffset
        longestRunLength = currentRunLength
      }

      i += 2
    }
  }

  // Emit each 2-byte group in hex, separated by ':'. The longest run of zeroes is "::".
  val result = ByteBuffer2()
  var i = 0;
  while (i < address.size) {
    if (i == longestRunOffset) {
      result.writeByte(':'.code)
      i += longestRunLength
      if (i == 16) result.writeByte(':'.code)
    } else {
      if (i > 0) result.writeByte(':'.code)

      val group = ((address[i].toInt() and 0xff) shl 8) or
              (address[i + 1].toInt() and 0xff)

      result.writeHexadecimalUnsignedLong(group.toLong())

      i += 2
    }
  }

  return result.readUtf8()
}
