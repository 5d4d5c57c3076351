/*
 * Saves a JSON array of failed logs to a file named aceFailedLog.json. It tries an external backup
 * folder first and falls back to the app's internal files directory. Above API level Q, external
 * writing needs all-files access; at Q and below it needs the WRITE_EXTERNAL_STORAGE permission
 * for this process. Each write replaces the file's previous contents.
 */
package com.cyvirio.android.acetm.common.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;

import text.MessageBuilder;
import util.NameUtils;

public final class FailedLogStorage {

    @SuppressLint("MissingPermission")
    public static synchronized void saveFailedLogSynchronized(final Context context, final JSONArray jsonArray) {
        saveFailedLog(context, jsonArray);
    }

    @SuppressLint("MissingPermission")
    public static boolean saveFailedLog(final Context context, final JSONArray jsonArray) {
        boolean isWroteExternal;
        // SDK_INT above Q means API level 30 or newer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageManager()) {
                isWroteExternal = false;
            } else {
                SdkCore.log(Log.DEBUG, "dmh", "write at external storage on Build.VERSION_CODES.R");
                isWroteExternal = writeToExternalStorage(jsonArray.toString());
            }
        } else {
            final boolean hasPermission = (PackageManager.PERMISSION_GRANTED == context.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()));
            if (!hasPermission) {
                isWroteExternal = false;
            } else {
                SdkCore.log(Log.DEBUG, "dmh", "write at external storage");
                isWroteExternal = writeToExternalStorage(jsonArray.toString());
            }
        }
        SdkCore.log(Log.DEBUG, "dmh", "write at internal storage");
        // The internal file is written only when the external write was skipped or failed. One
        // call therefore produces at most one of the two files.
        if (!isWroteExternal) {
            final File dir = context.getFilesDir();
            final File file = new File(dir.getAbsolutePath() + "/" + "aceFailedLog.json");
            isWroteExternal = writeFile(file, jsonArray.toString());
        }
        return isWroteExternal;
    }

    public static boolean writeToExternalStorage(final String str) {
        final String extStore = Environment.getExternalStorageDirectory().getAbsolutePath();
        final File myNewFolder = new File(NameUtils.concat(extStore, "/nhn/ace/temp/backup/"));

        // mkdirs also returns false when the folder already exists, so this error line shows up
        // then too. Writing goes ahead either way.
        if (!myNewFolder.mkdirs()) {
            SdkCore.log(Log.ERROR, "dmh", MessageBuilder.build("failed make directory: ").append(myNewFolder.getAbsolutePath()).toString());
        }

        final File myFile = new File(myNewFolder.getAbsolutePath() + "/" + "aceFailedLog.json");
        return writeFile(myFile, str);
    }

    public static boolean writeFile(final File file, final String data) {
        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter without the append flag truncates the old contents. Closing the
            // BufferedWriter in finally flushes its buffer into the file before the FileWriter is
            // closed.
            writer = new FileWriter(file);
            bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedWriter) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
