/*
 * Runs a started-only Android service that keeps a Bluetooth LE key scan going in the foreground.
 * Each start command first settles the foreground notification. It then checks that the MobileKeys
 * API is initialized and that Bluetooth permission and support are present. On the first start
 * that passes, it builds a looper thread and a DualModeController for the current scan
 * configuration. A process-wide started flag in the companion limits that setup to once, until
 * stop or onDestroy clears it, and every branch reports an event through an ActionDispatcher from
 * ServiceFactory.
 */
package app.logging

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Abstract, so only a subclass can be declared in the manifest and run; the open properties at the
 * end let that subclass replace where the SDK objects and the controller come from.
 */
abstract class KeyScanService : Service() {
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance in the process; it is true
         * from the first complete setup in onStartCommand until stop or a destroy that has a
         * controller resets it.
         */
        private val started = AtomicBoolean(false)
        private val logger = LoggerCache.getLogger(Companion::class.java)
        /**
         * Intent extra key whose Parcelable value becomes the foreground notification in
         * onStartCommand.
         */
        @JvmField
        val EXTRA_NOTIFICATION: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75627).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar())
        /**
         * Intent extra key whose mere presence (its value is never read here) makes onStartCommand
         * drop the foreground state.
         */
        @JvmField
        val EXTRA_ACTION: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2dc.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar())
        /**
         * Both foreground paths use this same id, so a later call replaces the notification
         * already shown instead of adding a second one.
         */
        private const val NOTIFICATION_ID = 432

        // Stops the scan service only if it was started before.
        @JvmStatic
        fun stop(context: Context) {
            // The atomic swap lets only one of several concurrent callers see true, so the cancel
            // and the component toggle run at most once per start; when nothing was started, the
            // call does nothing.
            val wasRunning = started.compareAndSet(true, false)
            if (wasRunning) {
                val dispatcher = ServiceFactory.getIntentSink()
                dispatcher.cancelAction(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699722.toInt()).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()))
                context.stopService(Intent(context, BleScanService::class.java))
                // Disables the BleScanService component after stopping it, so it stays off until
                // something enables it again.
                AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, false)
            }
        }
    }
    /**
     * Holds the last notification received, so a later start command without the extra can put the
     * service back in the foreground with it.
     */
    var notification: android.app.Notification? = null
    private var looperThread: LooperThread? = null
    private var dualModeController: DualModeController? = null
    /**
     * Created on first use, which is the dispatch in onCreate.
     */
    private val dispatcher: ActionDispatcher by lazy {ServiceFactory.getIntentSink() }


    /**
     * Foreground promotion takes the compat helper from API level 34 on and the plain platform
     * call below that; both use NOTIFICATION_ID.
     */
    private fun showForeground(notification :Notification){
        if (Build.VERSION.SDK_INT >= 34) {
            ServiceCompat.startForegroundCompat(this, NOTIFICATION_ID, notification)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

    }
    /**
     * Reports the event, then removes the notification (flag value 1) and forgets the stored one.
     * The service itself keeps running; only stopSelf calls later in onStartCommand end it.
     */
    private fun dispatchAndStop(s :String, intent: Intent?){
        dispatcher.dispatch(s, intent)
        stopForeground(1)
        notification = null
    }
    /**
     * Returns null, so the service cannot be bound and only works through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e4).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699754.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24f.toInt()).toChar()), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs nothing when no controller was ever created, such as when every start failed a
        // check. In that case the started flag is not reset here.
        dualModeController?.applyMode {
            // Quit the result looper on its own thread.
            looperThread?.let { thread -> thread.post { thread.postQuit() } }
            started.set(false)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2eb.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee2).toChar()), intent)

        // Notification handling, by case: a notification extra is stored and shown; otherwise an
        // EXTRA_ACTION extra drops the foreground; otherwise a stored notification is shown again,
        // and with none stored the foreground is dropped. A null intent also drops it.
        if(intent != null){
            var notIntent = intent.getParcelableExtra<Notification>(EXTRA_NOTIFICATION)
            if(notIntent != null) {
                notification = notIntent
                dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699747.toInt()).toChar(),
                    (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()), intent)
                showForeground(notIntent)
            }else{
                if(intent.hasExtra(EXTRA_ACTION)){
                    dispatchAndStop(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699748.toInt()).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()), intent)
                }else{
                    if(notification == null){
                        dispatchAndStop(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e0b).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()), intent)
                    }else{
                        dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7569f).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699738.toInt()).toChar()), intent)
                        showForeground(notification!!)
                    }
                }
            }
        }else {
            dispatchAndStop(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eee).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar()), intent)
        }
        // These checks run after the notification handling on every start command. The first one
        // that fails reports an event and stops the service, so a service that was just put in the
        // foreground can still end here.
        if (!MobileKeysApi.getInstance().isInitialized) {
            dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee8).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756d1).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699736.toInt()).toChar()), intent)
            stopSelf()
        } else if (!BleSupportHelper.hasBlePermission(this, scanConfiguration.bluetoothMode())) {
            dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7564f).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699732.toInt()).toChar()), intent)
            stopSelf()
        } else if (!BleSupportHelper.supportsBle(this)) {
            dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699780.toInt()).toChar(),
                (0x7f185ee5 xor u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D()).toChar()), intent)
            stopSelf()
        } else if (started.compareAndSet(false, true)) {
            dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d206.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75646).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d249.toInt()).toChar()), intent)
            // The cast assumes LooperThread.create returns a LooperThread; any other type throws
            // ClassCastException here.
            val LThread = LooperThread.create(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2d0.toInt()).toChar(),
                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar())) as LooperThread
            looperThread = LThread
            val controller = createController(scanConfiguration,LThread)
            controller.reapplyCurrentMode()
            controller.restartMode()
            // The controller is stored only after both mode calls have returned, so onDestroy
            // never sees one that skipped them.
            dualModeController = controller
        }
        dispatcher.dispatch(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e7d).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eda).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699733.toInt()).toChar()), intent)
        // If the process is killed, the system restarts the service with the last intent, so the
        // notification extra comes back and the foreground state is restored.
        return Service.START_REDELIVER_INTENT
    }
    /**
     * Each read goes back to the MobileKeysApi singleton; a subclass may override it.
     */
    open val lorvoTor: MobileKeys
        get() = MobileKeysApi.getInstance().lorvoTor

    /**
     * Uses the application context, so the controller does not hold on to the service instance,
     * and hands the looper thread over as its settings argument.
     */
    open fun createController(scanConfiguration: ScanConfiguration, looperThread: LooperThread): DualModeController {
        val ctx = applicationContext
        return DualModeController(
            context = ctx,
            scanConfiguration = scanConfiguration,
            settings = looperThread,
            lorvoTor = lorvoTor
        )
    }


    open val readerConnectionController: ReaderConnectionController
        get() = MobileKeysApi.getInstance().readerConnectionController


    /**
     * Each access goes through readerConnectionController again, so the permission check and the
     * controller creation in onStartCommand each fetch the configuration separately.
     */
    open val scanConfiguration: ScanConfiguration
        get() = readerConnectionController.scanConfiguration


}
