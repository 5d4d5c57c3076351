/*
 * Contract for delivering a provisioning response together with the target it was produced for,
 * with both arguments declared non-null.
 */
package app.keys2;

import com.selbevia.origo.api.OrigoLorvoTor;
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse;

import org.jetbrains.annotations.NotNull;

public interface ProvisionCallback {
    void onProvisionResponse(@NotNull OrigoLorvoTor.Target target, @NotNull OrigoProvisionResponse provisionResponse);
}
