/*
 * Builds paths inside the app-specific external files folder ".nao", such as the path of the log
 * file.
 */
package com.telmeno.helpers;

import android.content.Context;

import java.io.File;

public class LocalPathHelper {
	
	public Context context;
	public static final String NAO_ROOT_DIR = ".nao";
	public static final String NAO_RELATIVE_PDBS_DIRECTORY = "pdbs";
	public static final String LTEDB_JSON_FILE_NAME = "ltedb.json";
	public static final String APP_JSON_FILE_NAME = "app.json";
	public static final String APP_JSONX_FILE_NAME = "app.jsonx";
	public static final String NAOLOG_FILE_NAME = "naoServices.naolog";
			
	public LocalPathHelper(Context context) {
		// The application context is kept so the helper does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}
	
	public String getAppDirectory(){
		return context.getExternalFilesDir(NAO_ROOT_DIR).getAbsolutePath();
	}

	public String getNaoLogFilePath() {
		return localDir() + NAOLOG_FILE_NAME;
	}

	public String localDir() {
		return getAppDirectory() + File.separator;
	}
}
