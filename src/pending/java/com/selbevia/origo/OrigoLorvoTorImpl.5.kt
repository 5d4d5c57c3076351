package com.selbevia.origo

import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.ScreenOffReceiver
import app.foreground.ForegroundTracker
import java.nio.ByteBuffer
import app.sync.LorvoTorCallbacks

class OrigoLorvoTorImpl : OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener,
    ForegroundTracker.Listener, LorvoTorCallbacks {

    companion object {

        @JvmField
        var charKey: Long = 0

        @JvmField
        var charTable: CharArray? = null

        // Fills the encoded character table from its byte form and sets the key that goes with it.
        @JvmStatic
        fun initCharTable() {
            val chars = CharArray(1824)
            ByteBuffer.wrap(""
                    .toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1824)
            charTable = chars
            charKey = -3785767946304836499L
        }
    }
}
