package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/** Stand-in for the key's card side (a device, not rebuilt here): a response APDU, its data and status word. */
public final class ApduResult {
    private final byte[] data;
    private final StatusWord status;

    public ApduResult(byte[] data, StatusWord status) {
        this.data = data.clone();
        this.status = status;
    }

    public StatusWord status() {
        return status;
    }

    /** The data, then SW1 SW2. */
    public byte[] toBytes() {
        byte[] sw = status.toBytes();
        byte[] out = new byte[data.length + 2];
        System.arraycopy(data, 0, out, 0, data.length);
        System.arraycopy(sw, 0, out, data.length, 2);
        return out;
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }
}
