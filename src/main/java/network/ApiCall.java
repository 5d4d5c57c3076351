/*
 * Lets Retrofit interfaces return calls that report through one result-or-error callback. Retrofit
 * asks ADAPTER about each interface method; it wraps the Call together with Retrofit's callback
 * executor. Later, enqueue routes success and failure alike through deliver onto that executor.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import callbacks.CipherHelper;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/** A Kakao API request; enqueue hands the body of a successful answer, or the failure, to the callback. */
public final class ApiCall<T> {
    private final Call<T> call;
    private final Executor callbackExecutor;

    ApiCall(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    public void enqueue(CipherHelper callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // A non-2xx answer is not a success: the callback gets a null result and an
                // HttpException that carries the response.
                if (response.isSuccessful()) deliver(callback, response.body(), null);
                else deliver(callback, null, new HttpException(response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                deliver(callback, null, t);
            }
        });
    }

    /** On Retrofit's callback executor (the main thread on a device), as its own calls do. */
    private void deliver(CipherHelper callback, Object result, Throwable th) {
        // Without an executor, the callback runs on whichever thread OkHttp answered on.
        if (callbackExecutor == null) callback.onResult(result, th);
        else callbackExecutor.execute(() -> callback.onResult(result, th));
    }

    /** Lets Retrofit interfaces return ApiCall. */
    static final CallAdapter.Factory ADAPTER = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit that this factory does not handle the return type, so
            // Retrofit tries the next adapter.
            if (getRawType(returnType) != ApiCall.class) return null;
            // The type argument, for example User in ApiCall<User>, is the type the converter
            // decodes the body into.
            Type body = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, ApiCall<Object>>() {
                @Override public Type responseType() { return body; }
                @Override public ApiCall<Object> adapt(Call<Object> c) { return new ApiCall<>(c, retrofit.callbackExecutor()); }
            };
        }
    };
}
