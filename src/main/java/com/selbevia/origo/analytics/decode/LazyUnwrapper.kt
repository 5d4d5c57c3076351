package com.selbevia.origo.analytics.decode

object LazyUnwrapper {
    @JvmField
    var cursor = 0

    @JvmField
    var cursorAlt = 1

    /** The value of [holder], made on first use. */
    @JvmStatic
    fun unwrap(holder: Lazy<Any>): Any = holder.value
}
