/*
 * Adapts the MobileKeys callback interface to an OrigoLorvoTor callback. Completion is forwarded
 * unchanged, and each failure's MobileKeysException is wrapped in an OrigoLorvoTorException before
 * it is forwarded.
 */
package com.selbevia.origo

import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.selbevia.origo.api.OrigoLorvoTorCallback
import com.selbevia.origo.api.OrigoLorvoTorException

/**
 * The target is a mutable public field, so events go to whichever callback is assigned when they
 * arrive.
 */
class CallbackAdapter(@JvmField var callback: OrigoLorvoTorCallback) :
    MobileKeysCallback {
    override fun handleLorvoTorTransactionCompleted() {
        this.callback.handleLorvoTorTransactionCompleted()
    }

    override fun handleLorvoTorTransactionFailed(exception: MobileKeysException) {
        this.callback.handleLorvoTorTransactionFailed(OrigoLorvoTorException(exception))
    }

}
