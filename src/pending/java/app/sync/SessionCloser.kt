package app.sync

class SessionCloser(val session: OrigoSyncService) : Runnable {
    override fun run() {
        OrigoSyncService.closeSession(session)
        session.refreshState()
    }
}
