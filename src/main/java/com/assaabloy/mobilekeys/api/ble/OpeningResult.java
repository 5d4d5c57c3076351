package com.assaabloy.mobilekeys.api.ble;

/** Result of a finished reader session: its status, the reader's status code and how it was triggered. */
public class OpeningResult {
    private final OpeningStatus openingStatus;
    private final int statusCode;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus openingStatus, int statusCode, OpeningType openingType) {
        this.openingStatus = openingStatus;
        this.statusCode = statusCode;
        this.openingType = openingType;
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }

    @Override
    public String toString() {
        return openingStatus + " " + statusCode + " " + openingType;
    }
}
