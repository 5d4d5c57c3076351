package app.location;

/** A positioning server's answer that carries the provisioning status of the endpoint's pass (e.g. 615: revoked). */
public final class ProvisionStatus {
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
