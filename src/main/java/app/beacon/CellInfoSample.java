/*
 * Captures one android.telephony.CellInfo as flat fields, stamped with the wall-clock time of
 * construction. WCDMA, LTE and GSM cells are read from their identity and signal-strength objects.
 * For any other CellInfo subtype the strings stay null and the numbers stay 0.
 */
package app.beacon;

import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

public final class CellInfoSample {

    public long timestamp;
    public boolean registered;
    public String radioType;
    public String operatorName;
    public int signalStrength;
    public int cellId;
    public int scramblingCode;
    public int channelNumber;

    public CellInfoSample(CellInfo info) {
        this.timestamp = System.currentTimeMillis();
        this.registered = info.isRegistered();

        if (info instanceof CellInfoWcdma) {
            this.radioType = "WCDMA";
            CellInfoWcdma wcdma = (CellInfoWcdma) info;

            CellIdentityWcdma identityWcdma = wcdma.getCellIdentity();
            this.cellId = identityWcdma.getCid();
            this.scramblingCode = identityWcdma.getPsc();
            this.channelNumber = identityWcdma.getUarfcn();
            this.signalStrength = wcdma.getCellSignalStrength().getDbm();

            // getMobileNetworkOperator exists from API 28, so on older devices operatorName stays
            // null and CellInfoPacket leaves that entry out.
            if (Build.VERSION.SDK_INT >= 28) {
                this.operatorName = identityWcdma.getMobileNetworkOperator();
            }

        } else if (info instanceof CellInfoLte) {
            this.radioType = "LTE";
            CellInfoLte lte = (CellInfoLte) info;

            CellIdentityLte identityLte = lte.getCellIdentity();
            this.cellId = identityLte.getCi();
            // The LTE physical cell id is stored in scramblingCode, and the EARFCN in
            // channelNumber.
            this.scramblingCode = identityLte.getPci();
            this.channelNumber = identityLte.getEarfcn();
            this.signalStrength = lte.getCellSignalStrength().getDbm();

            if (Build.VERSION.SDK_INT >= 28) {
                this.operatorName = identityLte.getMobileNetworkOperator();
            }

        } else if (info instanceof CellInfoGsm) {
            this.radioType = "GSM";
            CellInfoGsm gsm = (CellInfoGsm) info;

            CellIdentityGsm identityGsm = gsm.getCellIdentity();
            // No channel number is read for GSM, so channelNumber stays 0.
            this.cellId = identityGsm.getCid();
            this.scramblingCode = identityGsm.getPsc();
            this.signalStrength = gsm.getCellSignalStrength().getDbm();

            if (Build.VERSION.SDK_INT >= 28) {
                this.operatorName = identityGsm.getMobileNetworkOperator();
            }
        }
    }
}
