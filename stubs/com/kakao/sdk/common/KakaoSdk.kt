// Stand-in for the Kakao SDK's settings holder (the Kakao sign-in service is not served by any
// registry): the app key and key hash, the approval type, the device flag and the hosts that the
// app's login code reads. Tests and runs point the hosts at this machine.
package com.kakao.sdk.common

import com.kakao.sdk.common.model.AppContextInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.ServerHosts

object KakaoSdk {
    /** App key, redirect URI and key hash (ApplicationInfo and ContextInfo). */
    @JvmField var applicationContextInfo = AppContextInfo("", "")
    @JvmField var approvalType = ApprovalType(null)
    @JvmField var hosts = ServerHosts()
    /** Car device: adds device_type to the authorize URL. */
    @JvmField var b = false
}
