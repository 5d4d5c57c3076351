/*
 * Copies bundled Android assets and plain files onto device storage, and deletes copied bundles
 * again. An instance wraps the AssetManager from the context given to the constructor.
 * copyAssetAllDirectories walks the asset tree recursively, creating each folder with
 * createDirectory and writing each file through the two-argument copyAssetFile; copyAssetDirectory
 * copies the entries of a single folder. Errors are logged and not thrown, so callers learn of
 * failure only from the boolean returns where a method has one.
 */
package com.telmeno.helpers;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;


import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
	/**
	 * Root of shared external storage with a trailing slash, computed once when the class loads.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString() + "/";
	private static final String TAG = "com.telmeno.helpers.AssetCopier";

	/**
	 * Null when the constructor got a null context; the copy methods then return at once without
	 * doing anything.
	 */
	public AssetManager assetManager;

	/**
	 * Copies through a 2000-byte buffer; any failure is logged and the method simply returns.
	 */
	static public void copyFile(String fromFileName, String toFileName) {
		byte[] buffer = new byte[2000];
		int nrOfBytesRead;
		InputStream is;
		OutputStream os;

		try {
			is = new FileInputStream(fromFileName);
		} catch (IOException e) {
			Log.alwaysError(TAG, "ERROR in copyFile: " + e.toString());
			return;
		}
		// If the target cannot be opened, the already-open source is closed before returning.
		try {
			os = new FileOutputStream(toFileName);
		} catch (Exception e) {
			Log.alwaysError(TAG, "ERROR in copyFile: " + e.toString());
			try {
				is.close();
			} catch (IOException e2) {
			}
			return;
		}
		try {
			while ((nrOfBytesRead = is.read(buffer)) > 0) {
				os.write(buffer, 0, nrOfBytesRead);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			Log.alwaysError(TAG, "ERROR in copyFile: " + e.toString());
			// On a read or write error the normal close calls above were skipped, so both streams
			// are closed here and close errors are ignored.
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * mkdirs also creates missing parent folders; its boolean result is ignored, so an existing
	 * folder or a failed creation is not reported.
	 */
	static public void createDirectory(String path) {
		Log.restricted(TAG, "creating directory : " + path);
		try {
			File file = new File(path);
			file.mkdirs();
		} catch (Exception e) {
			Log.alwaysError(TAG, "ERROR : " + e.toString() + "\n");
		}
	}

	/**
	 * Deletes the direct entries of appBundle, then appBundle, then assetsDir. Subfolders of
	 * appBundle are not emptied first, so File.delete fails on any that hold files and only a log
	 * line records it; assetsDir is removed only when nothing remains in it.
	 */
	public static void deleteAllAssetsFromSDCard(File assetsDir, File appBundle) {
		try {
			if ((appBundle != null) && appBundle.exists()) {
				if (appBundle.isDirectory()) {
					for (String child : appBundle.list()) {
						File fileToDelete = new File(appBundle.getCanonicalPath() + "/" + child);
						if (!fileToDelete.delete()) {
							Log.restricted(AssetCopier.class.getName(), "Error deleting file in " + appBundle.getCanonicalPath());
						}
					}
				}
				if (!appBundle.delete()) {
					Log.restricted(AssetCopier.class.getName(), "Error deleting " + appBundle.getCanonicalPath());
				}
			}
			if (!assetsDir.delete()) {
				Log.restricted(AssetCopier.class.getName(), "Error deleting " + assetsDir.getCanonicalPath() + " (directory is probably not empty)");
			}
		} catch (Exception ex) {
			Log.restricted(AssetCopier.class.getName(), "Error managing data: " + ex.getMessage());
		}
	}

	public AssetCopier(ContextWrapper context) {
		if (context == null) {
			Log.alwaysError(getClass().getName(), "null reference in AssetCopier constructor");
			assetManager = null;
		} else {
			assetManager = context.getAssets();
		}
	}

	/**
	 * Recursive copy driven by AssetManager.list, where an empty listing is taken to mean
	 * fromAssetPath is a file. At level 0 child names are used as they are, which fits a first
	 * call on the asset root ""; deeper levels prefix the parent path, so "www" leads to "www/js"
	 * and then "www/js/app.js", each written under toPath with the same relative path.
	 */
	public void copyAssetAllDirectories(String fromAssetPath, String toPath, boolean overwriteExistingFiles, int level) {
		if (assetManager == null) return;

		try {
			String[] files = assetManager.list(fromAssetPath);

			if (files.length == 0) {
				// if this is a file not a directory
				File outFile = new File(toPath, fromAssetPath);
				if (!outFile.exists() || overwriteExistingFiles) {
					String fileName = fromAssetPath;
					Log.alwaysWarn(getClass().getName(), "copyAssetFile : " + fileName);
					copyAssetFile(fromAssetPath, toPath);
				}
			} else {
				// this is a directory
				createDirectory(toPath + "/" + fromAssetPath);
				// The target folder was created just before this loop so the leaf copies have a
				// parent to write into; entries named webkit, images or sounds, or containing
				// ".jar", are skipped with everything under them.
				for (int i = 0; i < files.length; i++) {
					// skip the excluded folders and jar archives
					if (files[i].equals("webkit") || files[i].equals("images") || files[i].equals("sounds") || files[i].contains(".jar")) {
						continue;
					}

					Log.alwaysWarn(getClass().getName(), "copyAssetDirectory : " + fromAssetPath + "/" + files[i]);

					String curAsset;
					if (level >= 1)
						curAsset = fromAssetPath + "/" + files[i];
					else
						curAsset = files[i];
					copyAssetAllDirectories(curAsset, toPath, overwriteExistingFiles, level + 1);
				}
			}
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(), "ERROR in copyAssetDirectory : " + e.toString());
		}
	}

	/**
	 * Not recursive: copies only the entries listed directly under one asset folder into
	 * toPath/fromAssetPath, skipping existing targets unless overwriteExistingFiles is set.
	 */
	public void copyAssetDirectory(String fromAssetPath, String toPath, boolean overwriteExistingFiles) {
		if (assetManager == null)
			return;

		String assetDir = toPath + "/" + fromAssetPath;
		createDirectory(assetDir);

		try {
			String[] files = assetManager.list(fromAssetPath);
			for (int i = 0; i < files.length; i++) {
				File outFile = new File(assetDir, files[i]);
				if (!outFile.exists() || overwriteExistingFiles) {
					copyAssetFile(files[i], fromAssetPath, assetDir);
				}
			}
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(), "ERROR in copyAssetDirectory : " + e.toString());
		}
	}

	/**
	 * Reads fromAssetPath/fileName, or fileName alone when fromAssetPath is empty, and writes
	 * toPath/fileName.
	 */
	public void copyAssetFile(String fileName, String fromAssetPath, String toPath) {
		if (assetManager == null) return;

		InputStream in;
		String realAssetsPath;
		byte[] buffer = new byte[2000];
		int nrOfBytesRead;

		if (fromAssetPath.length() > 0)
			realAssetsPath = fromAssetPath + "/" + fileName;
		else
			realAssetsPath = fileName;
		try {
			in = assetManager.open(realAssetsPath);
		} catch (IOException e) {
			Log.restricted(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			return;
		}

		OutputStream out;
		try {
			out = new FileOutputStream(toPath + "/" + fileName);
		} catch (Exception e) {
			Log.restricted(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			try {
				in.close();
			} catch (IOException e2) {
			}
			return;
		}
		try {
			while ((nrOfBytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, nrOfBytesRead);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.restricted(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Reports whether the asset force_asset_overwrite.json can be opened; only its presence
	 * matters, and the stream is closed unread.
	 */
	public boolean forceAssetsOverwrite() {
		InputStream in;

		String realAssetsPath = "force_asset_overwrite.json";

		try {
			in = assetManager.open(realAssetsPath);
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(), "ERROR in forceAssetsOverwrite(): " + e.toString());
			return false;
		}
		try {
			in.close();
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(), "ERROR in forceAssetsOverwrite(): " + e.toString());
		}
		return true;
	}

	/**
	 * fileName is an asset path that may include folders, and the same relative path is appended
	 * to toPath, so its parent folders must already exist. Returns true only when the copy
	 * completed and both streams closed.
	 */
	public boolean copyAssetFile(String fileName, String toPath) {
		if (assetManager == null) return false;

		InputStream in;
		byte[] buffer = new byte[2000];
		int nrOfBytesRead;

		String realAssetsPath = fileName;
		try {
			in = assetManager.open(realAssetsPath);
		} catch (IOException e) {
			Log.restricted(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			return false;
		}

		OutputStream out;
		try {
			out = new FileOutputStream(toPath + "/" + fileName);
		} catch (Exception e) {
			Log.restricted(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			try {
				in.close();
			} catch (IOException e2) {
			}
			return false;
		}
		try {
			while ((nrOfBytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, nrOfBytesRead);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.alwaysError(getClass().getName(), "ERROR in copyAssetFile(): " + e.toString());
			closeQuietly(in);
			closeQuietly(out);
			return false;
		}

		return true;
	}

}
