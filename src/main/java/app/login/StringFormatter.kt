package app.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ResultReceiver

/** The intent that opens the sign-in page; the page answers the receiver with its redirect URL. */
object StringFormatter {
    const val KEY_URL = "key.url"
    const val KEY_REDIRECT_URI = "key.redirect_uri"
    const val KEY_RESULT_RECEIVER = "key.result_receiver"

    fun buildIntent(context: Context, url: Uri, redirectUri: String, receiver: ResultReceiver): Intent =
        Intent(Intent.ACTION_VIEW, url).putExtra(KEY_REDIRECT_URI, redirectUri).putExtra(KEY_RESULT_RECEIVER, receiver)
}
