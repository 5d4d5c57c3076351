package api

import okhttp3.Response

object ResponseParser {
    /** The answer's HTTP code and body text. */
    @JvmStatic
    fun parse(response: Response): CodeLabel = response.use { CodeLabel(it.code, it.body?.string()) }
}
