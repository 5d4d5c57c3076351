package app.logging

import com.assaabloy.mobilekeys.api.MobileKeys

/** The SDK's endpoint as its internal parts see it: with the listener they report failures to. */
interface ExtendedLorvoTor : MobileKeys {
    val listener: SessionListener?
}
