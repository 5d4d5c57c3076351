/*
 * Stores typed values in one app-private SharedPreferences file, whose name comes from a string
 * resource, through static get/put overloads. It also hands the SDK an IPrefHelper in the form of
 * PrefHelperImpl, which keeps a Context and forwards each call to the matching static overload.
 * Doubles are stored as the raw bit pattern of a long. Sub-keyed booleans live under key
 * concatenated with subKey. Every write uses commit(), which writes synchronously and blocks the
 * calling thread. putSecure and getSecure pass values through NaoContext's encrypt/decrypt and
 * keep the plain text when that fails. The class's own encrypt/decrypt pair uses AES/CBC with
 * PKCS5 padding and Base64.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telmeno.naosdk.api.IPrefHelper;
import com.telmeno.naosdk.managers.NaoContext;
import com.fenletia.officealive.R;

import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrefHelper {
	
	/**
	 * All keys share the single file from getAppSharedPrefs, so each name must be unique there; a
	 * key written with one type must also be read with that type.
	 */
	public static final String PREF_USER_ID = "user_id";
	public static final String PREF_SERVICE_NAME = "[naosdk]service_name";
	public static final String PREF_INSIDE_MONITORING_REGION = "inside_beacon_region";
	public static final String PREF_INSIDE_GEOFENCE_AREA = "inside_geofence_area";
	public static final String PREF_PDB_METACIRCLE_DATA = "android_pdb_metacircle";
	public static final String PREF_GEOFENCE_METACIRCLE_DATA = "android_geofence_metacircle";
	public static final String PREF_BACKGROUND_SCAN_RECEIVER = "background_scan_receiver";
	public static final String PREF_WAKE_UP_NOTIFIER_NAME = "[naosdk]wake_up_notifier";
	public static final String PREF_APP_KEY = "[naosdk]logs_app_key";
	
	
    /**
     * Keeps the Context exactly as given, without converting it to the application context. Java
     * overload resolution on the type of value or defaultValue picks which static get/put runs.
     */
    public static final class PrefHelperImpl extends IPrefHelper {
		public Context context;
		public PrefHelperImpl(Context context){
			this.context = context;
		}
		@Override
		public final String getPreferenceString(String key, String defaultValue) {
			return PrefHelper.get(context, key, defaultValue);
		}
		@Override
		public final void setPreferenceString(String key, String value) {
			PrefHelper.put(this.context, key, value);
		}
		@Override
		public final boolean getPreferenceBool(String key, boolean defaultValue) {
			return PrefHelper.get(this.context, key, defaultValue);
		}
		@Override
		public final void setPreferenceBool(String key, boolean value) {
			PrefHelper.put(this.context, key, value);
		}
		@Override
		public final boolean getPreferenceBoolForKey(String key, String subKey, boolean defaultValue) {
			return PrefHelper.get(this.context, key, subKey, defaultValue);
		}
		@Override
		public final void setPreferenceBoolForKey(String key, String subKey, boolean value) {
			PrefHelper.put(this.context, key, subKey, value);
		}
		@Override
		public final int getPreferenceInt(String key, int defaultValue) {
			return PrefHelper.get(this.context, key, defaultValue);
		}
		@Override
		public final void setPreferenceInt(String key, int value) {
			PrefHelper.put(this.context, key, value);
		}
		@Override
		public final double getPreferenceDouble(String key, double defaultValue) {
			return PrefHelper.get(this.context, key, defaultValue);
		}
		@Override
		public final void setPreferenceDouble(String key, double value) {
			PrefHelper.put(this.context, key, value);
		}
		@Override
		public final boolean contains(String key) {
			return PrefHelper.contains(this.context, key);
		}
		@Override
		public final long getPreferenceLong(String key, long defaultValue) {
			return PrefHelper.get(this.context, key, defaultValue);
		}
		@Override
		public final void setPreferenceLong(String key, long value) {
			PrefHelper.put(this.context, key, value);
		}
    }
    
	/* CRUD functions */
	public static boolean contains(Context context, String key) {
		SharedPreferences sharedPref = getAppSharedPrefs(context);
		return sharedPref.contains(key);
	}

    /**
     * Every static accessor goes through this method, so all reads and writes hit the same file,
     * opened in MODE_PRIVATE.
     */
    public static SharedPreferences getAppSharedPrefs(Context c){
		return c.getSharedPreferences(
				c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
	}

	// GET functions
	public static int get(Context c, String key, int defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		// getInt throws ClassCastException if the key holds a value of another type, e.g. one
		// written by put(double), which stores a long.
		int res = sharedPref.getInt(key, defaultVal);
		
		return res ;
	}
	public static double get(Context c, String key, double defaultVal) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		// The default is converted to bits and back, so it comes back unchanged when the key is
		// missing; e.g. 1.5 is stored as the long 0x3FF8000000000000 and read back exactly.
		double res = Double.longBitsToDouble(sharedPref.getLong(key, Double.doubleToRawLongBits(defaultVal)));
		return res;
	}
	public static String get(Context c, String key, String defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		String res = sharedPref.getString(key, defaultVal);
		
		return res ;
	}
	public static boolean get(Context c, String key, String subKey, boolean defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		// The combined key is plain concatenation with no separator, so ("ab","c") and ("a","bc")
		// address the same entry.
		boolean res = sharedPref.getBoolean(key + subKey, defaultVal);

		return res ;
	}
	public static boolean get(Context c, String key, boolean defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		boolean res = sharedPref.getBoolean(key, defaultVal);

		return res ;
	}
	public static long get(Context c, String key, long defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		long res = sharedPref.getLong(key, defaultVal);
		
		return res ;
	}
	
	// PUT functions
	public static void put(Context c, String key, int value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		// commit() returns a success flag that is ignored here, so a failed write goes unnoticed
		// by the caller; the same holds for every put below.
		editor.commit();
	}
	public static void put(Context c, String key, double value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Storing the raw bits lets values such as NaN and -0.0 round-trip exactly; read it back
		// only with get(double), because get(long) would return the bit pattern as a number.
		editor.putLong(key, Double.doubleToRawLongBits(value));
		editor.commit();
	}
	public static void put(Context c, String key, long value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void put(Context c, String key, String value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void put(Context c, String key, String subKey, boolean value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key + subKey, value);
		editor.commit();
	}
	public static void put(Context c, String key, boolean value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// PUT functions - ENCRYPTED
	public static void putSecure(Context c, String key, String value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		try {
			// If NaoContext.encrypt throws, the plain value is stored instead, so the entry may
			// hold either form.
			editor.putString(key, NaoContext.encrypt(value));
		} catch (Exception e) {
			editor.putString(key, value);
		}
		editor.commit();
	}
	
	// GET functions - ENCRYPTED
	public static String getSecure(Context c, String key, String defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		String res = sharedPref.getString(key, defaultVal);
		
		// Null or empty results, such as a missing key with a null or empty default, are returned
		// without decrypting. If decrypt throws, res keeps the stored text, which covers plain
		// values written by putSecure's fallback.
		if (res != null && !res.isEmpty()) {
			try {
				res = NaoContext.decrypt(res);
			} catch (Exception e) {
			}
		}
		
		return res ;
	}
	
	// GET functions - STRING SET
	public static Set<String> getStringSet(Context c, String key, Set<String> defaultVal){
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		// The returned set belongs to SharedPreferences and must not be modified; copy it before
		// changing it, then write it back with putStringSet.
		Set<String> res = sharedPref.getStringSet(key, defaultVal);

		return res ;
	}

	// PUT functions - STRING SET
	public static void putStringSet(Context c, String key, Set<String> value) {
		SharedPreferences sharedPref = getAppSharedPrefs(c);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	/**
	 * Encryption of String
	 * @param strToEncrypt
	 * @return encrypted string
	 */
	public static String encrypt(String strToEncrypt)
	{
	    try
	    {
			// The key and IV are fixed literals shared with decrypt, so only decrypt with the same
			// constants can reverse this output. Any failure prints a stack trace and returns
			// null.
			IvParameterSpec iv = new IvParameterSpec("encryptionIntVec".getBytes("UTF-8"));
	        SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES");
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

	        // The plaintext bytes use the platform default charset; decrypt rebuilds the string
	        // with the same default.
	        byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes());
	        // Base64.DEFAULT adds line breaks to the output; decrypt decodes with the same flag,
	        // so the two must stay matched.
	        String base64Str = Base64.encodeToString(encrypted, Base64.DEFAULT);
	        return base64Str;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return null;
	}

	/**
	 * Returns null when the input is not valid Base64, was not produced with the same key and IV,
	 * or fails the padding check.
	 */
	public static String decrypt(String strToDecrypt)
	{
	    try
	    {
			IvParameterSpec iv = new IvParameterSpec("encryptionIntVec".getBytes("UTF-8"));

			SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES");
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

	        byte[] decrypted = cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT));
	        return new String(decrypted);
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
	    }

		// return null on error
	    return null;
	}

}
