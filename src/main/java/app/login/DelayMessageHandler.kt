/*
 * Handles any message it receives by logging it and cancelling its owner with a Cancelled
 * ClientError. It returns true so the message counts as handled.
 */
package app.login

import android.os.Handler
import android.os.Message
import auth.AuthLogger
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause

class DelayMessageHandler(private val owner: DelayOwner) : Handler.Callback {
    override fun handleMessage(msg: Message) : Boolean {
        AuthLogger.LogConfiguration.debug("handle delay message")
        this.owner.cancel(ClientError(ClientErrorCause.Cancelled))
        return true
    }
}
