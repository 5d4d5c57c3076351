package app.sync

/** What the SDK is told when the endpoint's keys are revoked. */
interface LorvoTorCallbacks {
    fun onRevoke()
}
