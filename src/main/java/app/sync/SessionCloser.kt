/*
 * Runnable that closes the session and then refreshes its state.
 */
package app.sync

class SessionCloser(val session: OrigoSyncService) : Runnable {
    override fun run() {
        session.closeSession()
        session.refreshState()
    }
}
