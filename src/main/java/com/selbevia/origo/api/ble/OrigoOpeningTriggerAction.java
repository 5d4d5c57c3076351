package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

/** The app-facing wrapper of an SDK trigger action; getAction() hands the SDK action back. */
public final class OrigoOpeningTriggerAction {
    private final OpeningTriggerAction action;

    public OrigoOpeningTriggerAction(OpeningTriggerAction action) {
        this.action = action;
    }

    public static OrigoOpeningTriggerAction noOpening() {
        return new OrigoOpeningTriggerAction(OpeningTriggerAction.noOpening());
    }

    public OpeningTriggerAction getAction() {
        return action;
    }
}
