/*
 * Declares storage for one OAuthToken that can be loaded (possibly as null), saved or cleared.
 */
package app.login;

import com.kakao.sdk.auth.model.OAuthToken;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TokenStore {

  @Nullable
  OAuthToken loadToken();

  void saveToken(@NotNull OAuthToken oAuthToken);

  void clear();
}
