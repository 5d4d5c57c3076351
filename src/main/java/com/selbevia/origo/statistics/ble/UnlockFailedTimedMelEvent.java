package com.selbevia.origo.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.selbevia.origo.api.OrigoEndpointInfo;
import com.selbevia.origo.statistics.StatisticsMelEvent;

import java.util.ArrayList;

import analytics2.MelEvent;
import app.unlock.UnlockStatisticsEvent2;

/** The MEL event of a failed opening: what the unlock MEL event reports of it, and how it failed. */
public final class UnlockFailedTimedMelEvent extends MelEvent {
    /** How the opening ended (the reader opening's status). */
    public enum Status { SUCCESS, BUSY, TIMED_OUT, OUT_OF_RANGE, REJECTED }

    @SuppressWarnings("unchecked")
    public UnlockFailedTimedMelEvent(UnlockEventType type, Reader reader, Status status, ArrayList keyNames,
                                     OrigoEndpointInfo endpointInfo, AuthenticationInfo authenticationInfo, boolean authorizedReader) {
        super(StatisticsMelEvent.EventType.UNLOCK_FAILED);
        params.putAll(new UnlockStatisticsEvent2(type, reader, keyNames, endpointInfo, authenticationInfo, authorizedReader).params);
        params.put("status", status.name());
    }
}
