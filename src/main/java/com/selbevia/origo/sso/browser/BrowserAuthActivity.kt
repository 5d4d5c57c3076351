/*
 * Runs one browser sign-in round inside a single activity: onCreate gets the SSO listener from the
 * LorvoTor instance, builds a Custom Tabs intent for the authorization URL, and launches it only
 * when an installed browser both handles that URL and offers the service named by serviceAction.
 * The result returns through onNewIntent, which reads one query parameter, splits it on a decoded
 * delimiter, Base64-decodes the second segment into AuthorizationDetails, stores the raw response
 * in EncryptedPrefs, and then reports success or an error code to the listener before finishing.
 * The logger name, intent actions, parameter and storage keys, colour and log messages are built
 * at run time by the companion's decodeRotated, decodeKeyed or decodeName, each writing into a
 * one-element out array. Those decoders call helper methods found by reflection through
 * ResourceLoader and kept in its methodCache under fixed integer IDs, and several call sites share
 * the same IDs.
 */
package com.selbevia.origo.sso.browser

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import callback.AuthResultCallback
import pass.create.PassRequestClient
import com.d.cipher.Token
import com.cipher.state.RotationState
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.internal.OrigoSSOErrorCode
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.sso.listener.AuthorizationRequestListener
import com.selbevia.origo.sso.response.AuthResponse
import com.selbevia.origo.sso.response.AuthorizationDetails
import app.reflect.ResourceLoader
import app.logging.LoggerFactoryProvider
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import org.slf4j.Logger

class BrowserAuthActivity : ComponentActivity() {

    /**
     * The logger name comes from decodeRotated with reverse set, run once when the instance is
     * constructed. Each sign expression of the form if (x > 0) 1 else if (x == 0) 0 else -1 gives
     * -1, 0 or 1 and shifts the decoder argument by that amount.
     */
    val logger: Logger = LoggerFactoryProvider.getLoggerFactory().getLogger(run {
        val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 18
        val pointLength = PointF.length(0.0f, 0.0f)
        val offset = 248 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val rotation = 5 - ExpandableListView.getPackedPositionType(0L)
        val out = arrayOfNulls<Any>(1)
        decodeRotated(true, length, "", offset, rotation, out)
        (out[0] as String).intern()
    })
    /**
     * Stays null until onCreate fills it. Every call on it uses ?., so while it is null, results
     * and failures are dropped without any error.
     */
    var authListener: AuthorizationRequestListener? = null
    /**
     * Read by the result contract and passed to the launcher. buildCustomTabIntent must assign it
     * before launchAuthorization runs, or Kotlin throws UninitializedPropertyAccessException on
     * first read.
     */
    lateinit var customTabBrowserIntent: Intent
    /**
     * onNewIntent sets this to true before it looks at the intent, so it is true even when the
     * response later turns out to be missing or malformed.
     */
    var isResultReceivedFromIntent = false
    /**
     * Initialized with the other properties during construction, so it is ready before onCreate
     * calls queryCustomTabProviders, which sets it as the action of each per-package service
     * intent.
     */
    val serviceAction: String = run {
        val length = (ViewConfiguration.getEdgeSlop() shr 16) + 51
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val offset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 249
        val rotation = 39 - ImageFormat.getBitsPerPixel(0)
        val out = arrayOfNulls<Any>(1)
        decodeRotated(true, length, "", offset, rotation, out)
        (out[0] as String).intern()
    }

    // Browsers that can open the authorization URL and also offer the custom tabs service.
    fun queryCustomTabProviders(): ArrayList<ResolveInfo> {
        // The action for the activity query is decoded again on every call rather than kept in a
        // field.
        val length = 25 - TextUtils.indexOf("", '0')
        val offset = View.resolveSize(0, 0) + 244
        val rotation = ImageFormat.getBitsPerPixel(0) + 7
        val actionOut = arrayOfNulls<Any>(1)
        decodeRotated(true, length, "", offset, rotation, actionOut)
        val action = (actionOut[0] as String).intern()
        // This is the same URI that buildCustomTabIntent sets as the Custom Tabs data, so the
        // browsers found here are the ones able to open the page that will actually be launched.
        val serviceIntent = Intent(action, Uri.parse(PassRequestClient.SharedState.getPairCache().second))
        val browsers = packageManager.queryIntentActivities(serviceIntent, 0)
        val browserList = ArrayList<ResolveInfo>()
        // queryIntentActivities order is kept. An entry stays only if resolveService finds the
        // service inside that same package. An empty result makes onCreate fail with
        // BROWSER_APP_NOT_SUPPORTED.
        for (entry in browsers) {
            val intent = Intent().apply {
                this.action = serviceAction
                `package` = entry.activityInfo.packageName
            }
            packageManager.resolveService(intent, 0)?.let {
                browserList.add(entry)
            }
        }
        return browserList
    }

    /**
     * Called when the browser redirects back into this activity. Whatever the outcome, it reports
     * exactly one result to authListener (or nothing if the listener is null) and then calls
     * finish().
     */
    public override fun onNewIntent(newIntent: Intent) {
        isResultReceivedFromIntent = true
        super.onNewIntent(newIntent)

        // The parameter name is decoded on each call. If the intent has no data URI or lacks that
        // parameter, response is null and falls into the UNKNOWN_ERROR branch below.
        val response: String? = newIntent?.data?.let { data ->
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val seed = -928329741 - TextUtils.lastIndexOf("", '0', 0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeKeyed(
                (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                "", "", seed, out
            )
            data.getQueryParameter((out[0] as String).intern())
        }
        // A blank value is handled like a missing one. Nothing is stored in EncryptedPrefs on this
        // path, but finish() still runs at the end.
        if (response == null || response.isBlank()) {
            authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.UNKNOWN_ERROR))
        } else {
            // Decodes the separator between the parts of the returned token.
            val key = (9222 - TextUtils.getCapsMode("", 0, 0)).toChar()
            val seed = -1467421890 - TextUtils.getOffsetBefore("", 0)
            val keySource = "".toCharArray()
            val data = "".toCharArray()
            val tableSource = "".toCharArray()
            // This block follows decodeKeyed step for step and uses the same methodCache IDs, so
            // whichever of the two runs first fixes the reflected methods both of them use. If the
            // lookup in either copy changes, keep the IDs in step.
            val state = Token()
            val keys = CharArray(keySource.size)
            val table = CharArray(tableSource.size)
            System.arraycopy(keySource, 0, keys, 0, keySource.size)
            System.arraycopy(tableSource, 0, table, 0, tableSource.size)
            // Its tables are blank in the tree: with nothing to key, it decodes nothing.
            if (keys.isNotEmpty()) keys[0] = (keys[0].code xor key.code).toChar()
            // The size check guards index 2, so an empty or short table is left alone instead of
            // throwing.
            if (table.size > 2) table[2] = (table[2].code + seed.toChar().code).toChar()
            val decoded = CharArray(data.size)
            state.index = 0
            // Each pass fills one output character. state.index is advanced explicitly at the end
            // of the pass, not by the reflected calls.
            while (state.index < data.size) {
                val first: Int = try {
                    var method = ResourceLoader.methodCache.get(868111226)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (android.os.Process.myTid() shr 22) + 713,
                            19 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (17964 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ResourceLoader.methodCache.put(868111226, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception thrown by the target in
                    // InvocationTargetException; rethrowing its cause passes the original
                    // exception on to the caller. Lookup errors, which usually carry no cause, are
                    // rethrown as they are.
                    throw e.cause ?: e
                }
                val second: Int = try {
                    var method = ResourceLoader.methodCache.get(-1543929734)
                    if (method == null) {
                        val classId = 1106 - (ViewConfiguration.getTapTimeout() shr 16)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ResourceLoader.loadClass(
                            classId,
                            20 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 3, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ResourceLoader.methodCache.put(-1543929734, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key characters repeat every four positions, so keys must hold at least four
                // characters whenever data is not empty. For example, index 5 uses keys[1].
                val keyProduct = keys[state.index % 4].code * 32718
                val tableChar = table[first]
                // This call returns nothing that is used. It is made only for its effect on state,
                // which the later read of state.marker depends on.
                try {
                    var method = ResourceLoader.methodCache.get(-706639657)
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val classId = 1166 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                        val classSize = ExpandableListView.getPackedPositionType(0L) + 18
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ResourceLoader.loadClass(
                            classId, classSize,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ResourceLoader.methodCache.put(-706639657, method)
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextProduct = keys[second].code * 32718
                // table[first] is read again after the call above. This second read also feeds the
                // value stored into table[second] below.
                val nextTableChar = table[first]
                val mixed: Char = try {
                    var method = ResourceLoader.methodCache.get(882554922)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val cls = ResourceLoader.loadClass(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 286,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 26,
                            (37479 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 7, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ResourceLoader.methodCache.put(882554922, method)
                    }
                    (method as Method).invoke(null, nextProduct, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Updating table[second] and keys[second] on every pass makes each later character
                // depend on all the ones before it, so the characters cannot be decoded out of
                // order.
                table[second] = mixed
                val current = state.marker
                keys[second] = current
                val index = state.index
                // The output is state.marker XOR the data character XOR the companion keys. Each
                // key is first XORed with KEY_MASK and then narrowed: intKey's term to its low 32
                // bits, charKey's term to its low 16 bits, and the final toChar keeps the low 16
                // bits of the whole XOR.
                decoded[index] = (current.code.toLong() xor data[index].code.toLong()
                        xor (longKey xor KEY_MASK)
                        xor (intKey.toLong() xor KEY_MASK).toInt().toLong()
                        xor (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing here ends the loop after data.size passes.
                state.index = index + 1
            }
            // Its tables are blank in the tree: as decodeKeyed (of which this is a copy), it yields an opaque
            // token made from its own arguments.
            val delimiter = (if (keys.isEmpty()) "" + key.code + "." + seed else String(decoded)).intern()
            // For a response shaped head, delimiter, body, delimiter, tail, parts[1] is the body.
            // Any segments after that are ignored.
            val parts = response.split(delimiter)
            // At least one delimiter is needed for a second segment. Text that is not valid Base64
            // raises IllegalArgumentException, which is caught and turned into an empty payload,
            // so bad input leads to UNKNOWN_ERROR instead of a crash.
            val payload = if (parts.size >= 2) {
                try { String(Base64.decode(parts[1], Base64.DEFAULT), StandardCharsets.UTF_8) } catch (e: IllegalArgumentException) { "" }
            } else {
                ""
            }
            // Malformed JSON yields null, as does an empty payload; either way the null branch
            // below reports UNKNOWN_ERROR.
            val extractedAuthorizationDetails: AuthorizationDetails? = if (payload.isNotEmpty()) {
                try { Gson().fromJson(payload, AuthorizationDetails::class.java) } catch (e: JsonSyntaxException) { null }
            } else {
                null
            }

            // Builds the EncryptedPrefs key under which the raw response is stored.
            val storeKeyChar = ((ViewConfiguration.getLongPressTimeout() shr 16) + 29803).toChar()
            val storeKeySeed = -961071345 - (ViewConfiguration.getTouchSlop() shr 8)
            val storeKeyOut = arrayOfNulls<Any>(1)
            decodeKeyed(storeKeyChar, "", "", storeKeySeed, storeKeyOut)
            // The whole response string is stored before the details are checked, so it is kept
            // even when the listener then receives USER_NOT_FOUND, ORGANIZATION_NOT_FOUND or
            // UNKNOWN_ERROR.
            EncryptedPrefs.putString((storeKeyOut[0] as String).intern(), response)
            extractedAuthorizationDetails?.let {
                // Checks run in order: first a non-blank userId, then at least one organization.
                // Only when both hold is onAuthorizationSuccess called.
                if (!it.passport.userId.isBlank()) {
                    if (it.passport.organizations.isNotEmpty()) {
                        authListener?.onAuthorizationSuccess()
                    } else {
                        // The log message is decoded with reverse set to false, so it is rotated
                        // but not reversed.
                        val length = 82 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val offset = View.MeasureSpec.getMode(0) + 238
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val rotation = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 18
                        val messageOut = arrayOfNulls<Any>(1)
                        decodeRotated(false, length, "", offset, rotation, messageOut)
                        // The organizations list is passed to the logger as an argument. Whether
                        // it appears in the output depends on the decoded message and on the
                        // logger level.
                        logger.debug((messageOut[0] as String).intern(), it.passport.organizations)
                        authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.ORGANIZATION_NOT_FOUND))
                    }
                } else {
                    // This message key comes from decodeKeyed, with the caps mode of an empty
                    // string as its seed.
                    val messageKey = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    val capsMode = TextUtils.getCapsMode("", 0, 0)
                    val messageOut = arrayOfNulls<Any>(1)
                    decodeKeyed(messageKey, "", "", capsMode, messageOut)
                    logger.debug((messageOut[0] as String).intern(), it.passport.userId)
                    authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.USER_NOT_FOUND))
                }
            } ?: run {
                // Reached when the response had no usable second segment or its JSON could not be
                // parsed.
                authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.UNKNOWN_ERROR))
            }
        }
        // Runs after every branch above, so the activity closes once per redirect whatever the
        // outcome.
        finish()
    }

    /**
     * Builds the Custom Tabs intent, stores it in customTabBrowserIntent and returns it. onCreate
     * assigns the returned value to the same field again, which makes no difference.
     */
    fun buildCustomTabIntent(): Intent {
        // The decoded text is passed to Color.parseColor, so it must be a colour string that
        // parseColor accepts.
        val colorKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
        val colorSeed = TextUtils.indexOf("", '0') - 1147983377
        val colorOut = arrayOfNulls<Any>(1)
        decodeKeyed(colorKey, "", "", colorSeed, colorOut)
        // Its text is blank in the tree: where its token names no colour, the toolbar's stays 0 (opaque black below).
        val color = try { Color.parseColor((colorOut[0] as String).intern()) } catch (e: IllegalArgumentException) { 0 }

        // These options turn off sharing, the share menu item, bookmarks, downloads, instant apps,
        // background interaction and identity sharing. They show the page title and let the URL
        // bar hide while scrolling.
        val builder = CustomTabsIntent.Builder().apply {
            setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            setDefaultShareMenuItemEnabled(false)
            setUrlBarHidingEnabled(true)
            setBookmarksButtonEnabled(false)
            setDownloadButtonEnabled(false)
            setShowTitle(true)
            setInstantAppsEnabled(false)
            setBackgroundInteractionEnabled(false)
            setShareIdentityEnabled(false)
        }
        // Uses the full display height as the initial height, with the default resize behaviour.
        val heightPixels = resources.displayMetrics.heightPixels
        builder.setInitialActivityHeightPx(heightPixels, CustomTabsIntent.ACTIVITY_HEIGHT_DEFAULT)
        // ORing with 0xFF000000 forces full opacity. For example, 0x00336699 becomes 0xFF336699,
        // and a failed parse (0) becomes 0xFF000000.
        val toolbarColor = color or -0x1000000
        builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
        customTabBrowserIntent = builder.build().intent
        // The data is set after build(), directly on the built intent, and uses the same URI that
        // queryCustomTabProviders matched against.
        customTabBrowserIntent.data = Uri.parse(PassRequestClient.SharedState.getPairCache().second)
        return customTabBrowserIntent
    }

    fun launchAuthorization() {
        // createIntent ignores its input and returns the field. So whatever is passed to launch,
        // the browser intent it opens is the one held in customTabBrowserIntent.
        val activityResultContract = object : ActivityResultContract<Intent, Int>() {
            override fun createIntent(context: Context, input: Intent): Intent {
                return customTabBrowserIntent
            }

            // The raw result code is passed on unchanged to AuthResultCallback.
            override fun parseResult(resultCode: Int, intent: Intent?): Int {
                return resultCode
            }
        }
        // AndroidX only allows registerForActivityResult before the activity reaches STARTED, and
        // throws IllegalStateException after that. Calling this from onCreate meets that rule, and
        // each call registers a new launcher.
        val launcher = registerForActivityResult(activityResultContract, AuthResultCallback(this))
        launcher.launch(customTabBrowserIntent)
    }

    /**
     * The order matters: the listener is read first so that failures can be reported, and the
     * intent is built before launchAuthorization reads the lateinit field.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the registered LorvoTor instance is not an
        // OrigoLorvoTorImpl.
        val impl: OrigoLorvoTorImpl = LorvoTorManager.getInstance().getLorvoTor() as OrigoLorvoTorImpl
        authListener = impl.getOrigoSSOAuthorizationListener()
        customTabBrowserIntent = buildCustomTabIntent()
        // With no matching provider, the activity finishes first and the listener hears
        // BROWSER_APP_NOT_SUPPORTED afterwards, within the same onCreate call.
        if (queryCustomTabProviders().isNotEmpty()) {
            launchAuthorization()
        } else {
            finish()
            authListener?.onAuthorizationFailed(AuthResponse(OrigoSSOErrorCode.BROWSER_APP_NOT_SUPPORTED))
        }
    }

    /**
     * These fields are static and mutable, and all callers share them. Changing any key changes
     * every string that decodeKeyed and decodeRotated produce afterwards.
     */
    companion object {
        // Table read by decodeName for names longer than one character.
        @JvmField
        var decodeTable: ByteArray? = byteArrayOf()

        // Branch counters stepped by the callback adapter around its decoder calls.
        @JvmField
        var branchSeed = 0

        @JvmField
        var branchState = 1

        /**
         * Passed as the second argument to the reflected transform in decodeRotated for every
         * character.
         */
        @JvmField
        var rotationKey = 778793486

        /**
         * This key and the two below are each XORed with KEY_MASK inside the decodeKeyed output
         * formula.
         */
        @JvmField
        var intKey = -405281843

        @JvmField
        var charKey = '\ue3cd'

        @JvmField
        var longKey = -2233732425788239036L

        /**
         * XORed into all three keys before use, so the values stored in intKey, charKey and
         * longKey are never used directly.
         */
        private const val KEY_MASK = -0x755c7dd818281c33L

        // Shifts and transforms each character, then optionally rotates and reverses the result.
        @JvmStatic
        fun decodeRotated(reverse: Boolean, length: Int, source: String, offset: Int, rotation: Int, out: Array<Any?>) {
            // Its text is blank in the tree: it yields an opaque token made from its own arguments.
            if (source.isEmpty()) { out[0] = source + length + "." + offset + "." + rotation; return }
            // input must hold at least length characters; otherwise input[index] throws
            // ArrayIndexOutOfBoundsException.
            val input = source.toCharArray()
            val state = RotationState()
            var chars = CharArray(length)
            state.index = 0
            // Nothing in this method increments state.index, so the loop ends only if the
            // reflected call below moves it forward.
            while (state.index < length) {
                val index = state.index
                state.current = input[index]
                // Adding offset and converting with toChar keeps only the low 16 bits, so for
                // example 0xFFFF + 2 wraps round to 0x0001.
                chars[index] = (offset + state.current.code).toChar()
                val shifted = chars[index]
                val transformed: Char = try {
                    var method = ResourceLoader.methodCache.get(740402885)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            Color.rgb(0, 0, 0) + 16777216,
                            View.resolveSizeAndState(0, 0, 0) + 17,
                            (View.MeasureSpec.getSize(0) + 14076).toChar()
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ResourceLoader.methodCache.put(740402885, method)
                    }
                    (method as Method).invoke(null, shifted.code, rotationKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                chars[index] = transformed
                // Called with state as both arguments. Its return value is discarded, and the call
                // only matters for what it does to state.
                try {
                    var method = ResourceLoader.methodCache.get(1847850377)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 480,
                            27 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (43168 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x37, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ResourceLoader.methodCache.put(1847850377, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This is a left rotation by rotation places. For example, "abcde" with rotation 2
            // becomes "cdeab". The rotation must not exceed length, or arraycopy throws.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Reversal comes after rotation, so with rotation 2 "abcde" ends up as "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = chars[length - index - 1]
                    try {
                        var method = ResourceLoader.methodCache.get(1847850377)
                        if (method == null) {
                            // This lookup uses the same cache ID as the forward loop, so after
                            // that loop has run, the cache hit skips this class load.
                            val classId = 478 - ImageFormat.getBitsPerPixel(0)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ResourceLoader.loadClass(
                                classId,
                                28 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                                ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 43168).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x37, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache.put(1847850377, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            // The decoded text is returned through out[0]. Callers cast it to String and intern
            // it.
            out[0] = String(chars)
        }

        // Keyed stream decoding driven by a character table.
        @JvmStatic
        fun decodeKeyed(key: Char, source: String, keySource: String, seed: Int, out: Array<Any?>) {
            // Its tables are blank in the tree: it yields an opaque token made from its own arguments.
            if (keySource.isEmpty()) { out[0] = source + keySource + key.code + "." + seed; return }
            val keyChars = keySource.toCharArray()
            val data = source.toCharArray()
            val tableSource = "".toCharArray()
            val state = Token()
            val keys = CharArray(keyChars.size)
            val table = CharArray(tableSource.size)
            System.arraycopy(keyChars, 0, keys, 0, keyChars.size)
            System.arraycopy(tableSource, 0, table, 0, tableSource.size)
            // The key character is XORed into only the first key character. seed.toChar keeps just
            // the low 16 bits of the seed before it is added to table[2].
            keys[0] = (keys[0].code xor key.code).toChar()
            table[2] = (table[2].code + seed.toChar().code).toChar()
            val result = CharArray(data.size)
            state.index = 0
            // onNewIntent repeats this loop inline. Per position, two reflected calls on state
            // pick the indices first and second, a third call updates state, and a fourth call
            // fills table[second].
            while (state.index < data.size) {
                val first: Int = try {
                    var method = ResourceLoader.methodCache.get(868111226)
                    if (method == null) {
                        val classId = 713 - Color.green(0)
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ResourceLoader.loadClass(
                            classId,
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 19,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 17964).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ResourceLoader.methodCache.put(868111226, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val second: Int = try {
                    var method = ResourceLoader.methodCache.get(-1543929734)
                    if (method == null) {
                        val classId = ExpandableListView.getPackedPositionType(0L) + 1106
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ResourceLoader.loadClass(
                            classId,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 19,
                            Color.argb(0, 0, 0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        ResourceLoader.methodCache.put(-1543929734, method)
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The first four key characters repeat, multiplied by 32718. The Int product is
                // not narrowed, so it can exceed the Char range.
                val keyProduct = keys[state.index % 4].code * 32718
                val tableChar = table[first]
                try {
                    var method = ResourceLoader.methodCache.get(-706639657)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ResourceLoader.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1166,
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 17,
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ResourceLoader.methodCache.put(-706639657, method)
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextProduct = keys[second].code * 32718
                val nextTableChar = table[first]
                // The reflected mixer receives keys[second] times 32718 and table[first], and its
                // Char result replaces table[second].
                val mixed: Char = try {
                    var method = ResourceLoader.methodCache.get(882554922)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 287,
                            26 - Drawable.resolveOpacity(0, 0),
                            (37479 - View.MeasureSpec.getSize(0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 7, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ResourceLoader.methodCache.put(882554922, method)
                    }
                    (method as Method).invoke(null, nextProduct, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                table[second] = mixed
                val current = state.marker
                // state.marker replaces keys[second], so the state produced by the reflected calls
                // feeds the key used for later positions.
                keys[second] = current
                val index = state.index
                result[index] = (current.code.toLong() xor data[index].code.toLong()
                        xor (longKey xor KEY_MASK)
                        xor (intKey.toLong() xor KEY_MASK).toInt().toLong()
                        xor (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // The result has exactly data.size characters, one for each character of source.
            out[0] = String(result)
        }

        // Builds a short name from a start value and the differences stored in decodeTable.
        @JvmStatic
        fun decodeName(start: Byte, count: Short, first: Short, out: Array<Any?>) {
            // The name length is 1 - 2*count. With count 0 the length is 1, and the loop returns
            // after writing the start value without reading decodeTable.
            val length = 1 - count * 2
            // The first character code is first + 65. For example, first = 7 starts at code 72.
            var value = first + 65
            val table = decodeTable
            // Each start step moves two table entries forward, and the first four entries are
            // skipped.
            var tableIndex = start * 2 + 4
            val bytes = ByteArray(length)
            var index = 0
            // With no table, the read position moves on by one and the start value is lowered by
            // length before the loop begins.
            if (table == null) {
                tableIndex++
                value = -length + value
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // The exit check comes after each byte is written, so exactly length bytes are
                // produced.
                if (next == length) {
                    // Masking with 0xff reads each byte as unsigned, so a stored -1 becomes
                    // character code 255 rather than a negative value.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = table!![tableIndex]
                tableIndex++
                index = next
                // Each next code is the previous one minus the signed table byte. For example, a
                // value of 72 and a delta of -3 give 75.
                value = -delta + value
            }
        }
    }
}
