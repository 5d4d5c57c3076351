package authnetwork

import com.kakao.sdk.common.KakaoSdk
import network.ApiFactory
import retrofit2.Retrofit

/** The client of the Kakao auth host (KakaoSdk.a_6.b()). */
val ApiFactory.kauth: Retrofit by lazy { ApiFactory.withClient("${KakaoSdk.a_6.scheme}://${KakaoSdk.a_6.b()}/") }
