package app.logging

/**
 * Single-holder lease with cooldown.
 *
 * Only one owner may hold at a time. After explicit release through
 * [releaseAfter], tryAcquire fails until the cooldown passes, regardless of
 * who calls.
 */
class LeaseHolder(private val clock: Clock = SystemClock2()) {
    private var holder: Any? = null
    private var cooldownUntil = 0L
    private var acquiredAt = 0L

    /**
     * Acquire the lease for [owner]. Fails if the lease is held or the cooldown
     * is still active. Throws if a previous hold outlived its grace window
     * without calling releaseAfter.
     */
    @Synchronized
    fun tryAcquire(owner: Any): Boolean {
        val now = clock.now()
        if (holder == null && now >= cooldownUntil) {
            holder = owner
            acquiredAt = now
            return true
        }
        assertWithinWindow(now)
        return false
    }

    /**
     * Release the lease and start the cooldown. Only effective for the current owner.
     * [coolDownTimeMillis] will prevent reacquisition until elapsed.
     */
    @Synchronized
    fun releaseAfter(owner: Any, coolDownTimeMillis: Long = 0L): Boolean {
        if (holder === owner) {
            holder = null
            cooldownUntil = clock.now() + coolDownTimeMillis
            return true
        }
        return false
    }

    /**
     * Release the lease without starting a cooldown.
     */
    fun release(owner: Any): Boolean {
        return releaseAfter(owner)
    }

    fun isOwnedBy(owner: Any) = holder === owner

    // Grace window of 20 s after acquisition
    private fun assertWithinWindow(now: Long) {
        if (now < cooldownUntil || now <= acquiredAt + 20_000) return
        throw IllegalStateException(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e31).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c9.toInt()).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
            ) + now +
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e34).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75659).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()
                ) + acquiredAt +
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e58).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
                ) + cooldownUntil +
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d208.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e0c).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
                ) + holder
        )
    }
}
