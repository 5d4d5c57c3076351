/*
 * Moves files between the device and HTTP endpoints through an HttpHelper. sendFile uploads a
 * regular file directly, or zips a directory first, and hands the result to uploadFile, which
 * deletes the local file once the response passes checkHttpResponse. Downloads go through
 * getFileIfModified, which forwards an etag and reports only the HTTP status code; getFile is the
 * same call with an empty etag. The helper is the only state the methods share.
 */
package mqtt.broker;

import com.telmeno.helpers.FileHelper;
import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISynchroBroker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;

import util.ZipUtils;

public final class FileSyncBroker extends ISynchroBroker {
    public HttpHelper httpHelper;
    public final String tag = FileSyncBroker.class.getSimpleName();
    public FileSyncBroker(HttpHelper helper) {
        this.httpHelper = helper;
    }

    /**
     * Copies the flat parameter list into an array for the helper. Returns true only when
     * checkHttpResponse accepts the response, and in that case deletes the uploaded local file; a
     * delete that fails or throws is only logged and does not change the true result.
     */
    public final boolean uploadFile(String fileName, String url, ArrayList<String> params) {
        String[] par = new String[params.size()];
        par = params.toArray(par);
        Response response = httpHelper.uploadFile(fileName, url, par);
        String message = response.message();
        if (HttpHelper.checkHttpResponse(response)) {
            try {
                if (!FileHelper.delete(fileName)) {
                    Log.alwaysWarn(tag, "Cannot delete file: " + fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Log.alwaysWarn(tag, "Upload to S3: fails " +fileName+" - "+ message);
            return false;
        }
    }

    @Override
    public final int getFileIfModified(String url, String dstFileName, String etag) {
        Response response = httpHelper.downloadFile(url, dstFileName, etag);
        // A null response maps to 0, so callers get an int in every case; otherwise the response
        // is closed here because only its status code is used.
        int responseCode = (response != null) ? response.code() : 0;
        if (response != null) {
            response.close();
        }
        return responseCode;
    }

    @Override
    public final boolean sendFile(String fileName, String url, HashMap<String, String> params) {
        // Each map entry becomes two consecutive list items, key then value, so {id=7} gives [id,
        // 7].
        ArrayList<String> data = new ArrayList<>();
        String text = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            data.add(entry.getKey());
            data.add(entry.getValue());
            text += "Params: " + entry.getKey() + " - " + entry.getValue()+ '\n';
        }
        File fileObj = new File(fileName);
        // A regular file is uploaded as is; a directory is zipped into a sibling "<dir>.zip" and
        // the archive is uploaded instead; a path that does not exist falls through to false.
        if (fileObj.exists() && fileObj.isFile()) {
            return uploadFile(fileName, url, data);
        } else if (fileObj.exists() && fileObj.isDirectory()) {
            String zipName = fileName + ".zip";
            try (FileOutputStream fos = new FileOutputStream(zipName);
                 ZipOutputStream zos = new ZipOutputStream(fos)) {
                ZipUtils.addToZip("", fileName, zos);
                zos.flush();
                zos.close();
            } catch (Exception e) {
                // On any zip failure the partial archive is removed and zipName is nulled, which
                // the check below turns into a false result.
                new File(zipName).delete();
                zipName = null;
                e.printStackTrace();
            }

            if (zipName == null) {
                Log.alwaysError(tag, "Unable to find file to send");
                return false;
            }
            // After a successful upload, uploadFile deletes this zip; the source directory itself
            // is left in place.
            return uploadFile(zipName, url, data);
        }

        return false;
    }

    @Override
    public final int getFile(String url, String dstFileName) {
        // An empty etag is passed as the unconditional variant of the download.
        return getFileIfModified(url, dstFileName, "");
    }

    @Override
    public final long getFileSize(String url) {
        return httpHelper.getFileSize(url);
    }


}
