package com.telmeno.naosdk.api;

/**
 * The beacon-configuration client's user interface, handed to the engine through
 * INAOBeaconConfClient.getUIHelper().
 */
public abstract class IUIHelper {
}
