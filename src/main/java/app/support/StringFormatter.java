package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

abstract public class StringFormatter {

    public static String toHex(byte[] bytes) {

        if (bytes == null) return null;

        byte[] hexChars = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        byte[] hexoutbytes = new byte[bytes.length * 2];

        // split by 4bits and calculate the hex character accordingly
        for (int i = 0; i < bytes.length; i++) {
            // get the unsigned byte
            int byteValueUnsigned = bytes[i] & 0xFF;
            // use intermediate value to do bit operations, making it readable
            int hexValue1 = byteValueUnsigned >>> 4; // first 4bit shift to the right of 0x00xx
            // find the hex char in hexChars[(0x00xx >>> 4) = 0x000x] -> 0x000x = [0x0, 0xF] --> 16possibilities
            byte hexCharacter1 = hexChars[hexValue1];
            hexoutbytes[i * 2] = hexCharacter1;
            // filter the first 4bits --> 0x00xx & 0x0F = 0x000x
            int hexValue2 = byteValueUnsigned & 0x0F;
            byte hexCharacter2 = hexChars[hexValue2];
            hexoutbytes[i * 2 + 1] = hexCharacter2;
        }
        // convert the hex array into a string
        return new String(hexoutbytes, StandardCharsets.UTF_8);
    }

    public static boolean waitForService(){
        long start = System.currentTimeMillis();
        long timeout = 5000; // wait 5 seconds

        while ( NaoServiceManager.getService() == null ) {
            Log.alwaysWarn( "NaoUtils", "Waiting for NAO service ..." );
            try {
                Thread.sleep( 200 );
            } catch (InterruptedException e) { e.printStackTrace(); }
            if ( System.currentTimeMillis() - start > timeout ) { Log.alwaysError("NaoUtils", "timeout waiting for NAO Service"); return false; }
        }
        return true;
    }

    public static boolean hasGeofenceService(Context context){

        PackageManager manager = context.getPackageManager();
        Intent intent;
        try {
            intent = new Intent(context, Class.forName("com.telmeno.naosdk.controllers.AndroidGeofencingService"));
            List<ResolveInfo> services = manager.queryIntentServices(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return services.size() > 0;
        } catch (ClassNotFoundException e) { e.printStackTrace();}

        return false;

    }
}
