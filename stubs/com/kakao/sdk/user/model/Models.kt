// Stand-in for the Kakao SDK's user model types (the Kakao sign-in service is not served by any
// registry): the user API's answers, called members only.
package com.kakao.sdk.user.model

import com.google.gson.annotations.SerializedName

class User(@SerializedName("id") val id: Long, @SerializedName("kakao_account") val kakaoAccount: Account)

class Account(@SerializedName("profile") val profile: Profile)

class Profile(@SerializedName("nickname") val nickname: String, @SerializedName("profile_image_url") val profileImageUrl: String?)

class AccessTokenInfo
