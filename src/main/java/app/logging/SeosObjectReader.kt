/*
 * Adapts a SeosInputStream into a function: each call returns one readObject result, possibly
 * null.
 */
package app.logging

import com.assaabloy.seos.access.domain.SeosInputStream
import com.assaabloy.seos.access.domain.SeosObject

class SeosObjectReader(private val stream: SeosInputStream) : () -> SeosObject? {
    override fun invoke(): SeosObject? = stream.readObject()
}
