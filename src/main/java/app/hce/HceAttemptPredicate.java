/*
 * Adds no members to the library's NFC attempt predicate type.
 */
package app.hce;

import com.assaabloy.mobilekeys.api.hce.AttemptNfcPredicate;

public interface HceAttemptPredicate extends AttemptNfcPredicate {
}
