package app.sync

class SessionResumer(val session: OrigoSyncService) : Runnable {
    override fun run() {
        OrigoSyncService.resumeSession(session)
        session.refreshState()
    }
}
