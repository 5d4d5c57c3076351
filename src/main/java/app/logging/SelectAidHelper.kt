package app.logging

import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

/**
 * The application identifiers a reader may select on the phone (SeosApduChannel): the key applet's own.
 * A reader that selected it gets the ISO/IEC 7816-4 answer to SELECT: the file control information
 * (tag 6F) naming the selected application (tag 84), then 9000.
 */
object SelectAidHelper {
    @JvmStatic
    fun isKnownAid(aid: ByteArray): Boolean = aid.contentEquals(SeosConstants.getSeosAppletAid())

    @JvmStatic
    fun selectAppletResult(aid: ByteArray): ApduResult =
        ApduResult(byteArrayOf(0x6F, (aid.size + 2).toByte(), 0x84.toByte(), aid.size.toByte()) + aid, StatusWord.NO_ERROR)
}
