/*
 * Runnable that resumes the session and then refreshes its state.
 */
package app.sync

class SessionResumer(val session: OrigoSyncService) : Runnable {
    override fun run() {
        session.resumeSession()
        session.refreshState()
    }
}
