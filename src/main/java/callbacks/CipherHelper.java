package callbacks;

/**
 * Callback of a Kakao API request (network.ApiCall): the answer's body, or the failure, in one call.
 */
public abstract class CipherHelper {
    public abstract void onResult(Object result, Throwable th);
}
