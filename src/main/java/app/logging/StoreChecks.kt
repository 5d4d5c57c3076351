package app.logging

import android.content.Context

// The SDK's start checks (TaskFactory.build) of stores that an older SDK kept apart, beside the key store's
// (PreferencesKeyStore) and the key file's (KeyFileStore). Which stores those were is not in the tree and this
// app's SDK never kept them: there is nothing to move, so each answers NOT_NEEDED.

class SecureStore(context: Context) : KeyStorage {
    override fun getState() = KeyStorage.Outcome.NOT_NEEDED
}

class CredentialStore(context: Context) : KeyStorage {
    override fun getState() = KeyStorage.Outcome.NOT_NEEDED
}

class SettingsStore(context: Context, listener: SessionListener) : KeyStorage {
    override fun getState() = KeyStorage.Outcome.NOT_NEEDED
}

class ServiceStore(context: Context, listener: SessionListener) : KeyStorage {
    override fun getState() = KeyStorage.Outcome.NOT_NEEDED
}
