// Stand-in for a Kakao SDK type (the Kakao sign-in service is not served by any registry): only the
// callback type that AccessTokenInfoCallback takes.
package com.kakao.sdk.user

import com.kakao.sdk.user.model.AccessTokenInfo

class AppLifecycleObserver {
    abstract class b : (AccessTokenInfo?, Throwable?) -> Unit
}
