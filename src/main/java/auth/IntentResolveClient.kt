package auth

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo

/** Finds the installed activity that would take an intent. */
class IntentResolveClient {
    fun resolveActivity(context: Context, intent: Intent): ResolveInfo? =
        context.packageManager.resolveActivity(intent, 0)

    companion object {
        val instance: Lazy<IntentResolveClient> = lazy { IntentResolveClient() }
    }
}
