package com.selbevia.origo.api

import android.content.Context
import analytics2.MelEvent
import app.lorvotor.events.PersonalizationEvent
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.selbevia.origo.statistics.StatisticsEvent
import com.selbevia.origo.statistics.StatisticsTracker

/**
 * The SDK's process-wide context: the application's id and SDK version sent to the servers, the
 * endpoint (MobileKeysApi), the app-facing SDK object and the statistics tracker.
 * The application calls [initialize] once, before it builds the SDK object.
 */
class LorvoTorManager private constructor(
    @JvmField val context: Context,
    private val applicationId: String,
    private val sdkVersion: String,
) {
    @JvmField
    val lorvoTorApi: MobileKeysApi = MobileKeysApi.getInstance()

    /** The SDK object the app calls (OrigoLorvoTorImpl), set by the application once built. */
    @JvmField
    var lorvoTorImpl: OrigoLorvoTor? = null

    /** The session token of the single sign-on, once signed in. */
    @JvmField
    var sessionToken: String? = null

    /** The endpoint id of the last personalisation. */
    @JvmField
    var endpointId: String? = null

    @JvmField
    val statisticsTracker: StatisticsTracker? = StatisticsTracker()

    /** Sends the SDK's MEL analytics events (the MEL reporter, analytics2.OrigoEventReporter). */
    fun interface MelReporter {
        fun sendEventWithNetwork(event: MelEvent)
    }

    /** The MEL reporter, once the application has started MEL analytics; null until then. */
    @JvmField
    var eventReporter: MelReporter? = null

    fun melTracker(): MelReporter? = eventReporter

    fun getApplicationId(): String = applicationId

    fun getSdkVersion(): String = sdkVersion

    fun getSessionToken(): String? = sessionToken

    fun getLorvoTor(): OrigoLorvoTor? = lorvoTorImpl

    fun getOrCreateLorvoTor(): MobileKeys = lorvoTorApi.lorvoTor

    private var scanController: ScanController? = null

    /** Reader scanning as the SDK object starts and stops it with the screen and the foreground. */
    @Synchronized
    fun getScanController(): ScanController =
        scanController ?: ScanController(lorvoTorApi.readerConnectionController).also { scanController = it }

    fun startEvent(type: StatisticsEvent.EventType) {
        statisticsTracker?.startEvent(StatisticsEvent(type.name))
    }

    /** The endpoint was personalised with an invitation code: record it and keep its id. */
    fun personalize(lorvoTor: OrigoLorvoTor, endpointId: String) {
        this.endpointId = endpointId
        statisticsTracker?.record(PersonalizationEvent())
    }

    /** The positioning (OIP) flow was set up for this endpoint id. */
    fun storeAndTrack(endpointId: String?) {
        this.endpointId = endpointId
    }

    fun reportEvent(message: String) {
        statisticsTracker?.record(StatisticsEvent(message))
    }

    companion object {
        @Volatile
        private var instance: LorvoTorManager? = null

        // Branch counters the obfuscated callers step.
        @JvmField
        var counterA = 0
        @JvmField
        var counterB = 1
        @JvmField
        var flowSeed = 0
        @JvmField
        var flowState = 0

        @JvmStatic
        fun initialize(context: Context, applicationId: String, sdkVersion: String): LorvoTorManager {
            val manager = LorvoTorManager(context.applicationContext, applicationId, sdkVersion)
            instance = manager
            return manager
        }

        @JvmStatic
        fun getInstance(): LorvoTorManager =
            instance ?: throw IllegalStateException("LorvoTorManager.initialize was not called")
    }
}
