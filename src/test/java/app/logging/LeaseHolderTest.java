/*
 * Drives LeaseHolder with a clock read from the mutable now field, so time moves only when a test
 * adds to it. It checks exclusive ownership, that release counts only for the owner and blocks new
 * owners for the given cooldown, and that a hold past the grace window throws.
 */
package app.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The single-holder lease: one owner at a time, cooldown after release, overstay reported. */
public class LeaseHolderTest {
    private long now = 1_000L;
    private final LeaseHolder lease = new LeaseHolder(() -> now);

    @Test
    public void oneOwnerAtATimeAndCooldownAfterRelease() {
        Object first = new Object();
        Object second = new Object();
        assertTrue(lease.tryAcquire(first));
        assertFalse(lease.tryAcquire(second));
        assertFalse(lease.releaseAfter(second, 0L));   // not the owner: no effect
        assertTrue(lease.releaseAfter(first, 500L));
        // At 499 of the 500 cooldown units the lease is still closed; one more unit opens it.
        now += 499;
        assertFalse(lease.tryAcquire(second));
        now += 1;
        assertTrue(lease.tryAcquire(second));
        assertTrue(lease.isOwnedBy(second));
    }

    @Test(expected = IllegalStateException.class)
    public void holdBeyondGraceWindowIsReported() {
        assertTrue(lease.tryAcquire(new Object()));
        // Held for 20 001 units past the window, so the next tryAcquire throws
        // IllegalStateException.
        now += 20_001;
        lease.tryAcquire(new Object());
    }
}
