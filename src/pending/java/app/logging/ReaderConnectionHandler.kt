/*
 * Turns reader connection activity into NetworkConnectionEvent values tagged with the connection
 * id given at construction. Status words become connection-info events through
 * ReaderConnectionInfoType.fromStatusWord. getCredential yields an opened event, getState yields a
 * closed event, and onEvent only dispatches what it receives.
 */
package app.logging

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

internal class ReaderConnectionHandler(
    private val connectionId: String,
    private val state: ReaderCallback
) : ApduCallback {

    private val log: Logger = LoggerCache.getLogger(ReaderConnectionHandler::class.java)

    override fun getStore(): ReaderCallback = state

    /**
     * The connection id serves as the label on every event this class builds.
     */
    override fun getLabel(): String = connectionId

    override fun getLogger(): Logger = log

    override fun handleStatus(responseSW: StatusWord): NetworkConnectionEvent {
        return toConnectionEvent(responseSW)
    }

    override fun onEvent(event: Event) {
        event.dispatch()
    }

    override fun getCredential(): NetworkConnectionEvent = connectionOpenedEvent()

    override fun getState(): NetworkConnectionEvent = connectionClosedEvent()

    fun connectionOpenedEvent() = NetworkConnectionEvent.connectionOpened(getLabel())

    fun connectionClosedEvent() = NetworkConnectionEvent.connectionClosed(getLabel())

    fun toConnectionEvent(sw: StatusWord): NetworkConnectionEvent {
        return NetworkConnectionEvent.connectionInfo(
            getLabel(),
            ReaderConnectionInfoType.fromStatusWord(sw)
        )
    }
}
