/*
 * WebView download handler that turns each download a page starts into a system DownloadManager
 * request, saved in the public Downloads folder. The file name comes from the URL-decoded
 * Content-Disposition header. The WebView's cookies and user agent are copied onto the request, so
 * the server sees the same session as the page did. A long toast then tells the user that the
 * download has begun.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.fenletia.officealive.MainActivity;
import logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class FileDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public FileDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppLogger.log("MainActivity", "manageDownloadsAction: URL:" + url);
        AppLogger.log("MainActivity", "manageDownloadsAction: UserAgent:" + userAgent);
        AppLogger.log("MainActivity", "manageDownloadsAction: contentDisposition:" + contentDisposition);
        AppLogger.log("MainActivity", "manageDownloadsAction: mimeType:" + mimetype);
        AppLogger.log("MainActivity", "manageDownloadsAction: contentLength:" + contentLength);
        try {
            // If decoding throws, the raw header is kept and used below.
            contentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Strips the literal attachment prefix and turns both kinds of slash into underscores, so
        // the name stays a single path segment under Downloads. For example, "attachment;
        // filename=a%2Fb.pdf" decodes to "attachment; filename=a/b.pdf" and ends up as "a_b.pdf".
        String flName = contentDisposition.replace("attachment; filename=", "").replace('/', '_').replace('\\', '_');
        // A bare . or .. would name a directory rather than a file, so it becomes _.
        if (flName.equals("..") || flName.equals(".")) flName = "_";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading file...");
        request.setTitle(flName);
        request.setAllowedOverMetered(true);
        request.setAllowedOverRoaming(true);
        request.allowScanningByMediaScanner();
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification shows while the file
        // downloads and stays after it completes.
        request.setNotificationVisibility(1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, flName);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(activity.getApplicationContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
    }
}
