/*
 * Declares a Retrofit interface for form-encoded POST calls to an OAuth service. The calls
 * exchange an authorization code for tokens, refresh tokens through the same oauth/token path, and
 * request an AgtResponse for an access token. Each method returns an unexecuted Call, so the
 * caller chooses synchronous or asynchronous execution.
 */
package app.login;

import com.kakao.sdk.auth.model.AccessTokenResponse;
import com.kakao.sdk.auth.model.AgtResponse;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuthApi {

  /**
   * Retrofit leaves out a form field whose argument is null, so codeVerifier and approvalType are
   * sent only when given.
   */
  @POST("oauth/token")
  @FormUrlEncoded
  @NotNull
  Call<AccessTokenResponse> requestToken(
      @Field("client_id") @NotNull String clientId,
      @Field("android_key_hash") @NotNull String androidKeyHash,
      @Field("code") @NotNull String code,
      @Field("redirect_uri") @NotNull String redirectUri,
      @Field("code_verifier") @Nullable String codeVerifier,
      @Field("approval_type") @Nullable String approvalType,
      @Field("grant_type") @NotNull String grantType);

  @POST("api/agt")
  @FormUrlEncoded
  @NotNull
  Call<AgtResponse> requestAgt(@Field("client_id") @NotNull String clientId,
                              @Field("access_token") @NotNull String accessToken);

  /**
   * Posts to the same path as requestToken; the two requests differ only in the form fields they
   * send.
   */
  @POST("oauth/token")
  @FormUrlEncoded
  @NotNull
  Call<AccessTokenResponse> refreshToken(
      @Field("client_id") @NotNull String clientId,
      @Field("android_key_hash") @NotNull String androidKeyHash,
      @Field("refresh_token") @NotNull String refreshToken,
      @Field("approval_type") @Nullable String approvalType,
      @Field("grant_type") @NotNull String grantType);
}
