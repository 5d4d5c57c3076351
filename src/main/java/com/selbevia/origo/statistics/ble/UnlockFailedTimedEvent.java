package com.selbevia.origo.statistics.ble;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.selbevia.origo.api.OrigoEndpointInfo;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;

import java.util.ArrayList;

import app.unlock.UnlockStatisticsEvent;

/** The statistics event of a failed opening: what the unlock event reports of it, and how it failed. */
public final class UnlockFailedTimedEvent extends AbstractStatisticsEvent {
    /** How the opening ended (the reader opening's status). */
    public enum Status { SUCCESS, BUSY, TIMED_OUT, OUT_OF_RANGE, REJECTED }

    public UnlockFailedTimedEvent(UnlockEventType type, Reader reader, Status status, ArrayList keyNames,
                                  OrigoEndpointInfo endpointInfo, AuthenticationInfo authenticationInfo, boolean authorizedReader) {
        super(EventType.UNLOCK_FAILED);
        getEntries().putAll(new UnlockStatisticsEvent(type, reader, keyNames, endpointInfo, authenticationInfo, authorizedReader).getEntries());
        getEntries().put("status", status.name());
    }
}
