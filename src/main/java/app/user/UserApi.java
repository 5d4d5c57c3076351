/*
 * Retrofit service for the user endpoints; each method returns an ApiCall typed to its response
 * body.
 */
package app.user;

import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.User;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.Unit;

import network.ApiCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UserApi {

    @GET("/v1/user/access_token_info")
    @NotNull
    ApiCall<AccessTokenInfo> getAccessTokenInfo();

    @POST("/v1/user/logout")
    @NotNull
    ApiCall<Unit> logout();
    @GET("/v2/user/me")
    @NotNull ApiCall<User> getUser(
            @Query("secure_resource") boolean secureResource,
            @Query("property_keys") @Nullable String propertyKeys
    );
}
