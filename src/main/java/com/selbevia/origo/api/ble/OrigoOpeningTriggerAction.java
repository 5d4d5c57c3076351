package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

/** The app-facing wrapper of an SDK trigger action; a() hands the SDK action back. */
public final class OrigoOpeningTriggerAction {
    private final OpeningTriggerAction action;

    public OrigoOpeningTriggerAction(OpeningTriggerAction action) {
        this.action = action;
    }

    public static OrigoOpeningTriggerAction b() {
        return new OrigoOpeningTriggerAction(OpeningTriggerAction.noOpening());
    }

    public OpeningTriggerAction a() {
        return action;
    }
}
