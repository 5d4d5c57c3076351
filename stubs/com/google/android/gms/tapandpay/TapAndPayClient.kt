// Stand-in for Google Play services' wallet client (play-services-tapandpay is not served by any
// registry; the wallet service is a host): called members only. The stand-in wallet links the account
// it is asked for and answers with a linking token made from the account's session token.
package com.google.android.gms.tapandpay

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class TapAndPayClient(private val context: Context) {
    fun getLinkingToken(sessionToken: String): Task<String> = Tasks.forResult("LINK-$sessionToken")
}
