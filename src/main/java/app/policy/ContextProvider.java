/*
 * Supplies an Android Context to callers through its single method.
 */
package app.policy;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
