package com.assaabloy.mobilekeys.api;

/** A listener the application registers with the endpoint (MobileKeys.addListener). */
public interface MobileKeysListener {
}
