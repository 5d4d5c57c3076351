package app.logging

import com.assaabloy.mobilekeys.api.tsm.Environment

/** The key servers a [TsmClient] pins when none are given: none, as TsmClient's own default. */
object TsmEnvironments {
    @JvmField
    val DEFAULT: List<Environment>? = null
}
