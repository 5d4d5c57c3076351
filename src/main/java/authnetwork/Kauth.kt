package authnetwork

import com.kakao.sdk.common.KakaoSdk
import network.ApiFactory
import retrofit2.Retrofit

/** The client of the Kakao auth host (KakaoSdk.hosts.kauth). */
val ApiFactory.kauth: Retrofit by lazy { ApiFactory.withClient("${KakaoSdk.hosts.scheme}://${KakaoSdk.hosts.kauth}/") }
