package com.selbevia.origo.api

import com.assaabloy.mobilekeys.api.MobileKeysListener

/** A listener the app registers with the SDK object; it is registered with the endpoint as well. */
interface OrigoLorvoTorListener : MobileKeysListener
