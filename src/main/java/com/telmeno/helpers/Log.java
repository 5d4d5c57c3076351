/*
 * Sends diagnostic text to logcat or to the SDK service's log writer. It can also append
 * timestamped lines, each with a device-state snapshot, to a file in the app directory. The static
 * flag debugLinesEnabled decides whether logDebugLine writes anything; setLogDebugLines changes
 * it. logDebugLine calls getDeviceStateString for every line, and that method queries the power,
 * battery, connectivity and Bluetooth services. restricted and getIsRestrictedLogActive only force
 * the singleton to be created and have no other effect.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.telmeno.naosdk.managers.NaoServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class Log {
	/**
	 * Static and shared by every caller. It starts false, so logDebugLine writes no file until
	 * setLogDebugLines(true) is called.
	 */
	public static boolean debugLinesEnabled = false;
	
	public static Log instance = null;
	/**
	 * Double-checked lazy creation: the outer check skips the lock once an instance exists, and
	 * the inner check under the class lock stops two threads from both creating one.
	 */
	public static Log getInstance() {
		if (instance==null) {
			synchronized (Log.class) {
				if(instance == null) instance = new Log();
			}
		}
		return instance;
	}
	
	public Log() {}
	
	// restricted logging is always inactive
	public static boolean getIsRestrictedLogActive(){
		// The only side effect is creating the singleton on the first call; the result is the
		// constant false.
		Objects.requireNonNull(getInstance());
		return false;
	}
	// INTERNAL LOG FUNCTIONS
	public static void restricted(String tag, String msg) {
		// tag and msg are ignored, so every restricted(...) call in this class produces no output
		// beyond creating the singleton.
		Objects.requireNonNull(getInstance());
	}

	public static void alwaysError(String tag, String msg){
		android.util.Log.e(tag, msg);
	}
	
	public static void alwaysWarn(String tag, String msg){
		android.util.Log.w(tag, msg);
	}
	
	/**
	 * Uses the SDK service context's writer only when both the service and its context are
	 * non-null; otherwise the message goes to logcat as a warning, so it is still recorded.
	 */
	public static void writeToLog(final String tag, final String message) {
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
			NaoServiceManager.getService().getNaoContext().writeToLog(tag, message);
		} else {
			alwaysWarn(tag, message);
		}
	}
	
	public static boolean isLogDebugLines(){
		return debugLinesEnabled;
	}
	
	/**
	 * Builds a brace-wrapped list of 'KEY':'VALUE' pairs, e.g.
	 * {'SCREEN':'ON','DOZE':'OFF',...,'BATT':87,...,'CHARGING':'OFF'}. BATT is the only value
	 * without quotes. The context must give access to the power, battery and connectivity system
	 * services.
	 */
	public static String getDeviceStateString(Context context){
		PowerManager pm =  (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		WifiController.ConnectivityHelperImpl connectivityHelper = new WifiController.ConnectivityHelperImpl(context);

		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append( "'SCREEN':'");
		sb.append( pm.isScreenOn()?"ON":"OFF" );
		sb.append("',");
		sb.append( "'DOZE':'");
		sb.append( pm.isDeviceIdleMode()?"ON":"OFF" );
		sb.append("',");
		sb.append( "'INTERACTIVE':'");
		sb.append( pm.isInteractive()?"ON":"OFF" );
		sb.append("',");
		sb.append( "'WIFI':'");

		ConnectivityManager connMgr = (ConnectivityManager) connectivityHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isWifiConn = false;
		boolean isMobileConn = false;
		// WIFI is set only when an active network exists, is connected and is of Wi-Fi type; with
		// no active network both flags stay false and the value reads OFF.
		if (networkInfo != null && networkInfo.isConnected()) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifiConn = true;
			}
		}

		// The mobile check runs only when Wi-Fi was not found, so WIFI takes precedence over
		// MOBILE in the reported value.
		if (!isWifiConn) {
			ConnectivityManager connMgr2 = (ConnectivityManager) connectivityHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo2 = connMgr2.getActiveNetworkInfo();
			if (networkInfo2 != null && networkInfo2.isConnected()) {
				if(networkInfo2.getType() == ConnectivityManager.TYPE_MOBILE) {
					isMobileConn = true;
				}
			}
		}
		
		sb.append( isWifiConn?"WIFI":isMobileConn?"MOBILE":"OFF" );
		sb.append("',");
		sb.append( "'BATT':");
		sb.append( bm.getIntProperty(  BatteryManager.BATTERY_PROPERTY_CAPACITY ) );
		sb.append(",");
		sb.append( "'POWER_SAVE':'");
		sb.append( pm.isPowerSaveMode()?"ON":"OFF" );
		sb.append("',");
		sb.append( "'BATT_OPTIM':'");
		// ON here means the package is exempt from battery optimizations.
		sb.append( pm.isIgnoringBatteryOptimizations(context.getPackageName())?"ON":"OFF" );
		sb.append("',");
		sb.append( "'BLE':'");
		sb.append( connectivityHelper.isBleON()?"ON":"OFF" );
		sb.append("',");
		sb.append( "'CHARGING':'");
		sb.append( bm.isCharging()?"ON":"OFF" );
		sb.append("'"); // last field, no comma

		// Appended only when the service and its context exist. Newlines become commas and the
		// first and last characters are dropped, e.g. "[a\nb]" becomes "[a,b]" and then "a,b".
		// States shorter than two characters are skipped because substring(1, length-1) would
		// throw on them.
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
			String state = NaoServiceManager.getService().getNaoContext().serviceManager.getServiceState();
			state = state.replaceAll("\n", ",");
			if(state.length()>=2) {
				sb.append( ",'SERVICES_STATE':");
				sb.append( "'");
				sb.append( state.substring(1, state.length()-1) );
				sb.append( "'");
			}
		}

		sb.append("}");
		restricted("DBG_BACK_PROC",  sb.toString());
		return sb.toString();
	}

	/** 
	 * @param context
	 * @param msg message string to log and to append
	 */
	public static synchronized void logDebugLine(Context context, String msg){
		restricted("LOGDEBUGLINE", msg);
		if(!debugLinesEnabled) return;

		File appFolder = new File(new LocalPathHelper(context).getAppDirectory());
		File debugLinesFile = new File(appFolder, "debug_processing.naolog");
		// A failed create is only printed; the append-mode FileWriter below still tries to open
		// the file.
		if(!debugLinesFile.exists()){
			try {
				debugLinesFile.createNewFile();
			} catch (IOException e){
				e.printStackTrace();
			}
		}

		try (FileWriter fr = new FileWriter(debugLinesFile, true)) {
	
			// append to readable debug log file
			String date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S")).format(Calendar.getInstance().getTime());
			// Each record is the date, " /", the message, " - idle state: ", the device-state
			// string and the platform line separator. This means every line costs several
			// system-service queries.
			msg = msg + " - idle state: " + getDeviceStateString(context) + System.getProperty("line.separator");
			restricted("/*DBG_LOGLINE*/",msg);
			fr.append(date + " /" + msg);
			fr.close();
		}
		catch (Exception e) {
			Log.alwaysError("Log", "logDebugLine >>" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Enables/disables debug lines logging to "debug_processing.naolog" file.
	 * @param enabled
	 */
	public static void setLogDebugLines(boolean enabled){
		debugLinesEnabled = enabled;
	}
}
