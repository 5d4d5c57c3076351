/*
 * Assembles TaskPipeline instances from ordered lists of storage steps, and gives each step the
 * injected context and settings listener where it needs them. create builds a two-step pipeline
 * that puts the endpoint check ahead of PropertyStore and passes the callback through to the
 * pipeline. build builds a six-step pipeline of stores and passes no callback.
 */
package app.logging

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

internal class TaskFactory(
    private val context: Context,
    private val settings: SessionListener
) : ReaderSessionBuilder {

    override fun create(
        callback: MobileKeysCallback,
        api: TsmHttpApi,
        locator: ServiceLocator,
        endpoint: Session,
        updates: Queue<QueueItem>,
        props: List<ApplicationProperty>
    ): TaskPipeline = TaskPipeline(
        listOf(
            EndpointCheckTask(endpoint),
            PropertyStore(context, locator, props)
        ),
        settings,
        callback
    )

    override fun build(): TaskPipeline = TaskPipeline(
        listOf(
            SecureStore(context),
            CredentialStore(context),
            PreferencesKeyStore(context),
            SettingsStore(context, settings),
            ServiceStore(context, settings),
            KeyFileStore(context, settings)
        ),
        settings
    )
}
