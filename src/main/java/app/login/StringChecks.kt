package app.login

/** Holds the token store that the Kakao login saves to and the logout clears. */
class StringChecks {
    val tokenManager = TokenCache()

    companion object {
        val instance: Lazy<StringChecks> = lazy { StringChecks() }
    }
}
