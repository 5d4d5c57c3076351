/*
 * Wraps a failure together with the Seos status word that came with it. A MobileKeysException
 * cause passes on its error code, while any other or absent cause maps to INTERNAL_ERROR.
 */
package app.logging

import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.seos.access.apdu.StatusWord

class SeosStatusException : MobileKeysException {
    val statusWord: StatusWord

    /**
     * Casting null to Throwable? selects the last constructor, because a bare null would match
     * both cause overloads.
     */
    constructor(msg: String, statusWord: StatusWord) : this(msg, null as Throwable?, statusWord)
    constructor(msg: String, cause: MobileKeysException, statusWord: StatusWord) : super(
        msg, cause.errorCode, cause) {
        this.statusWord = statusWord
    }

    constructor(msg: String, cause: Throwable?, statusWord: StatusWord) : super(
        msg, MobileKeysApiErrorCode.INTERNAL_ERROR, cause) {
        this.statusWord = statusWord
    }
}
