// Stand-in for Google Play services' wallet API entry point (play-services-tapandpay is not served by
// any registry; the wallet service is a host): called members only.
package com.google.android.gms.tapandpay

import android.content.Context

object TapAndPay {
    @JvmStatic
    fun getClient(context: Context): TapAndPayClient = TapAndPayClient(context)
}
