/*
 * Rewrites a list of FieldTypes actions so that a MediaProfile is held in a one-slot cache instead
 * of being emitted at once. A later MediaProfile takes the slot and releases the older one. An
 * EntrySource consumes the held profile as a copy. A held profile found expired at the end of
 * mapCommands is appended to that call's output. cachedPair persists between calls, so output
 * depends on action order across calls.
 */
package app.logging

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.slf4j.Logger

class ExpiringValueCache(val thresholdMillis: Int = 5000) : CommandMapper {
    val logger: Logger = LoggerCache.getLogger(ExpiringValueCache::class.java)

    /**
     * Clock reading taken when the profile was stored, paired with that profile. Null means
     * nothing is held.
     */
    var cachedPair: Pair<Long, MediaProfile>? = null
    
    
    override fun mapCommands(actions: Iterable<FieldTypes>): Iterable<FieldTypes> {
        val newActions = ArrayList<FieldTypes>()
        
        actions.forEach {
            // A null result is dropped. This happens for a profile that replaced nothing, or an
            // EntrySource arriving with nothing held.
            val result = resolveItem(it)
            
            if (result != null) {
                newActions.add(result)
            }
        }
        
        var mapped: List<FieldTypes> = newActions
        // Expiry is checked only once per call, after every action has been processed. A held
        // profile that has not expired stays for the next call.
        cachedPair?.let { entry ->
            if (isExpired(entry)) {
                cachedPair = null
                mapped = newActions + entry.second
            }
        }

        return mapped
    }

    private fun resolveItem(action: FieldTypes): FieldTypes? {
        return when (action) {
            is MediaProfile -> refreshEntry(action)
            is EntrySource -> buildEntry(action)
            else -> action
        }
    }

    /**
     * Copies the held profile with the source's identity and expiry, then empties the slot. When
     * nothing is held, the source is passed to LogFormat.describe instead and null is returned.
     */
    private fun buildEntry(action: EntrySource): MediaProfile? {
        return cachedPair?.second?.copy(identity = action.identity, expiry = action.expiry).also {
            if (it != null) {
                cachedPair = null
            } else LogFormat.describe(action)
        }
    }

    private fun refreshEntry(action: MediaProfile): MediaProfile? {
        val oldEntry = cachedPair?.second

        // Current time is obtained through a reflective static call
        val method: Method = Class.forName(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d242.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()
            )
        ).getMethod(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b0.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e38).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24b.toInt()).toChar()
            )
        )
        val now = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as Long

        // The new profile always takes the slot, overwriting any held one. The previously held
        // profile is returned in its place.
        cachedPair = Pair(now, action)

        return oldEntry.also { it ->
            if (it != null) LogFormat.describe(it)
        }

    }

    private fun isExpired(entry: Pair<Long, FieldTypes>): Boolean {
        // Current time is obtained through a reflective static call
        val method: Method = Class.forName(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699716.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
            )
        ).getMethod(
            u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                "",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75655).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()
            )
        )
        val now = try {
            method.invoke(null)
        } catch (e: InvocationTargetException) {
            // Unwraps the reflective wrapper so the invoked method's own exception reaches the
            // caller.
            throw e.cause!!
        } as Long
        // The comparison is strict. For example, with a profile stored at 1000 and a threshold of
        // 5000, a reading of 6000 is not expired but 6001 is.
        return now > entry.first + thresholdMillis

    }
}
