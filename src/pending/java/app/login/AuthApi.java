package app.login;

import com.kakao.sdk.auth.model.AccessTokenResponse;
import com.kakao.sdk.auth.model.AgtResponse;

import jb.b_2;

import lb.c_2;
import lb.e_2;
import lb.o_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuthApi {

  /**
   * Shares the "oauth/token" path with refreshToken. The two differ in grant_type, and in sending
   * code, redirect_uri and code_verifier where refreshToken sends refresh_token. codeVerifier and
   * approvalType may be null.
   */
  @o_2("oauth/token")
  @e_2
  @NotNull
  b_2<AccessTokenResponse> requestToken(
      @c_2("client_id") @NotNull String clientId,
      @c_2("android_key_hash") @NotNull String androidKeyHash,
      @c_2("code") @NotNull String code,
      @c_2("redirect_uri") @NotNull String redirectUri,
      @c_2("code_verifier") @Nullable String codeVerifier,
      @c_2("approval_type") @Nullable String approvalType,
      @c_2("grant_type") @NotNull String grantType);

  @o_2("api/agt")
  @e_2
  @NotNull
  b_2<AgtResponse> requestAgt(@c_2("client_id") @NotNull String clientId,
                              @c_2("access_token") @NotNull String accessToken);

  @o_2("oauth/token")
  @e_2
  @NotNull
  b_2<AccessTokenResponse> refreshToken(
      @c_2("client_id") @NotNull String clientId,
      @c_2("android_key_hash") @NotNull String androidKeyHash,
      @c_2("refresh_token") @NotNull String refreshToken,
      @c_2("approval_type") @Nullable String approvalType,
      @c_2("grant_type") @NotNull String grantType);
}
