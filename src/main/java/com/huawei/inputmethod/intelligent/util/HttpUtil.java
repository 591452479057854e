package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiaction.httpclient.openapi.Method;
import com.huawei.hiaction.httpclient.openapi.Response;
import com.huawei.inputmethod.intelligent.model.out.unionresource.OnProgressUpdateListener;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.UpdateRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This class <code>HttpUtil</code> is a util class for http service.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    private static final String KEY_CONTENT_LENGTH = "Content-Length";

    private static final int DEFAULT_CAPACITY = 16;

    private static final int PRIME = 10;

    private static final int PERCENTAGE = 100;

    private static final int BUFFER_SIZE = 2048;

    /**
     * Set and cleared by callers; while it is set, checkNetworkChanged checks Wi-Fi on every
     * call.
     */
    private static boolean sIsDownloading;

    /**
     * Per-resource state keyed by resource id, held in synchronized HashMaps, while
     * confirmDownload blocks on one thread and notifyUserConfirm writes from another.
     */
    private static Map<String, OnProgressUpdateListener> sProgressListeners =
            Collections.synchronizedMap(new HashMap<String, OnProgressUpdateListener>(DEFAULT_CAPACITY));

    private static Map<String, Integer> sProgresses =
            Collections.synchronizedMap(new HashMap<String, Integer>(DEFAULT_CAPACITY));

    private static Map<String, CountDownLatch> sLatches =
            Collections.synchronizedMap(new HashMap<String, CountDownLatch>(DEFAULT_CAPACITY));

    private static Map<String, Boolean> sCancelled =
            Collections.synchronizedMap(new HashMap<String, Boolean>(DEFAULT_CAPACITY));

    private static Map<String, Boolean> sWifiOnly =
            Collections.synchronizedMap(new HashMap<String, Boolean>(DEFAULT_CAPACITY));

    /**
     * Abort requests are used up by isAborted: one abortDownload call stops one confirmed
     * download, and a request for an id that is not downloading stays in the list.
     */
    private static List<String> sAbortedIds = Collections.synchronizedList(new ArrayList<String>(PRIME));

    private HttpUtil() {
    }

    /**
     * The method <code>setDownloading</code> to set down loading status.
     *
     * @param downloading The param for downloading.
     */
    public static void setDownloading(boolean downloading) {
        sIsDownloading = downloading;
    }

    /**
     * The method <code>getProgressListener</code> to get progress listener.
     *
     * @param resId The resource id.
     * @return Return progress listener
     */
    public static OnProgressUpdateListener getProgressListener(String resId) {
        return sProgressListeners.get(resId);
    }

    /**
     * The method <code>getProgress</code> to get download progress.
     *
     * @param resId The resource id.
     * @return Return progress, -1 if unknown
     */
    public static int getProgress(String resId) {
        if (!sProgresses.containsKey(resId)) {
            return -1;
        }

        return sProgresses.get(resId);
    }

    /**
     * HEAD request for the Content-Length header; a failed request, missing header, empty value or
     * unparsable number all give 0, never a negative value.
     */
    private static long getRemoteFileSize(String url) {
        Response<String> response = new ImeRequest().setMethod(Method.HEAD).setUrl(url).syncSend(String.class);
        if (response == null || !response.isSuccess()) {
            return 0;
        }
        Map<String, List<String>> headers = response.getHeaders();
        if (Tools.isEmptyMap(headers)) {
            return 0;
        }

        if (!headers.containsKey(KEY_CONTENT_LENGTH)) {
            return 0;
        }

        List<String> contentLength = headers.get(KEY_CONTENT_LENGTH);
        if (Tools.isEmptyList(contentLength)) {
            return 0;
        }

        try {
            // Only the first value of the header is used.
            return Long.parseLong(contentLength.get(0));
        } catch (NumberFormatException exp) {
            Logger.logError(TAG, "getFileSize NumberFormatException.");
            return 0;
        }
    }

    /**
     * The progress listener is left in place, so a caller that wants it removed passes null to
     * setProgressListener.
     */
    private static void clearState(String resId) {
        sProgresses.remove(resId);
        sLatches.remove(resId);
        sCancelled.remove(resId);
        sWifiOnly.remove(resId);
    }

    /**
     * The method <code>setProgressListener</code> to add progress listener.
     *
     * @param resId The resource id.
     * @param listener The listener for down load.
     */
    public static void setProgressListener(String resId, OnProgressUpdateListener listener) {
        if (listener == null) {
            sProgressListeners.remove(resId);
        } else {
            sProgressListeners.put(resId, listener);
        }
    }

    /**
     * Returns true only when a Wi-Fi-only download is running, the downloading flag was set, and
     * Wi-Fi is now down. The flag is left as it is, so every call during the download checks Wi-Fi
     * again.
     */
    private static boolean checkNetworkChanged(boolean isNeedConfirm) {
        if (!isNeedConfirm) {
            return false;
        }
        if (!sIsDownloading) {
            return false;
        }
        if (!NetWorkUtil.isWifiConnected()) {
            Logger.logInfo(TAG, "download network changed, stop download.");
            return true;
        }
        return false;
    }

    /**
     * The method <code>getDownloadFilePath</code> to get downloading file path.
     *
     * @param context The context passed.
     * @param fileName The file name of download.
     * @return Return file path
     */
    public static String getDownloadFilePath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger.logError(TAG, "getDownloadFilePath context or fileName is null.");
            return "";
        }

        // Same directory that context.openFileOutput writes to, so this path points at the file
        // streamToFile produced.
        return context.getFilesDir() + File.separator + fileName;
    }

    /**
     * The method <code>downloadFile</code> to download a resource file and check its sha256.
     *
     * @param context The context passed.
     * @param res API to construct update information
     * @return Return true or false
     */
    public static boolean downloadFile(Context context, UpdateRes res) {
        if (context == null) {
            Logger.logError(TAG, "downLoadFile context is null.");
            return false;
        }

        String downloadUrl = res.getResUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            Logger.logError(TAG, "downLoadFile file url is empty.");
            return false;
        }

        String resId = res.getResId();
        if (TextUtils.isEmpty(resId)) {
            Logger.logError(TAG, "downLoadFile file name is empty.");
            return false;
        }

        if (TextUtils.isEmpty(res.getSha256())) {
            Logger.logError(TAG, "downLoadFile sha256 is empty.");
            return false;
        }

        // Download file
        if (!HttpUtil.streamToFile(context, downloadUrl, res.isForceUpdate(), res.isWifiNetwork(), resId)) {
            Logger.logError(TAG, "downLoadFile download file ( " + resId + " ) failed.");
            return false;
        }

        // Compare sha256
        String fileSha256 = Sha256Util.computeSha256(new File(HttpUtil.getDownloadFilePath(context, resId)));
        if (!TextUtils.equals(res.getSha256(), fileSha256)) {
            Logger.logError(TAG, "downLoadFile check sha256 failed.");
            return false;
        }

        return true;
    }

    /**
     * The method <code>streamToFile</code> to write the download stream into a file.
     *
     * @param context The context passed.
     * @param url Download file url
     * @param isForce Is force for user confirm
     * @param isWifi Is wifi network switch
     * @param fileName the file name of the file to be downloaded
     * @return Return true or false.
     */
    public static boolean streamToFile(
            Context context, String url, boolean isForce, boolean isWifi, String fileName) {
        Response<InputStream> response;
        int readSize;
        long fileSize;
        InputStream inputStream = null;
        FileOutputStream outPutStream = null;
        try {
            boolean isNeedConfirm = false;
            if (isForce) {
                isNeedConfirm = true;
                // Blocks the calling thread until notifyUserConfirm releases the latch, so this
                // must not run on the UI thread.
                if (!confirmDownload(fileName, url)) {
                    return false;
                }
                // Replaces the caller's flag with the user's choice made during confirmation;
                // unboxing relies on notifyUserConfirm having stored a value before the latch was
                // released.
                isWifi = sWifiOnly.get(fileName);
            }

            response = new ImeRequest().setUrl(url).syncSend(InputStream.class);
            if (!isResponseValid(response)) {
                return false;
            }
            fileSize = response.getContentLength();
            inputStream = response.getData();
            // Mode 0 is MODE_PRIVATE, which truncates any existing file with this name.
            outPutStream = context.openFileOutput(fileName, 0);

            long downloadSize = 0;
            byte[] temp = new byte[BUFFER_SIZE];
            boolean isDownloadFile = true;
            while ((readSize = inputStream.read(temp)) != -1) {
                // An abort only breaks the loop. isDownloadFile stays true, so an aborted download
                // with partial data still returns true.
                if (isAborted(isNeedConfirm, fileName)) {
                    break;
                }

                // The chunk is written before the network check, so the file can hold a chunk that
                // is never counted in the progress.
                outPutStream.write(temp, 0, readSize);
                if (checkNetworkChanged(isWifi)) {
                    isDownloadFile = false;
                    break;
                }
                downloadSize += readSize;
                // fileSize comes from the response and may be -1 when the length is unknown, which
                // gives a negative percentage.
                reportProgress(isNeedConfirm, fileName, fileSize, downloadSize);
            }
            if (!isDownloadFile) {
                return false;
            }

            outPutStream.flush();
        } catch (MalformedURLException exp) {
            Logger.logError(TAG, "download MalformedURLException.");
            return false;
        } catch (IOException exp) {
            Logger.logError(TAG, "download IOException : " + exp);
            return false;
        } finally {
            FileUtil.closeQuietly(outPutStream);
            FileUtil.closeQuietly(inputStream);
            // Runs on every exit path, so latch, cancel and Wi-Fi state from confirmation never
            // outlive one download.
            clearState(fileName);
        }

        return true;
    }

    /**
     * The method <code>abortDownload</code> to abort download.
     *
     * @param resId resource id
     */
    public static void abortDownload(String resId) {
        sAbortedIds.add(resId);
    }

    /**
     * The method <code>notifyUserConfirm</code> to notify download task.
     *
     * @param resId The resource id.
     * @param cancelled Download is cancelled
     * @param wifiOnly Only download in wifi
     */
    public static void notifyUserConfirm(String resId, boolean cancelled, boolean wifiOnly) {
        Logger.logInfo(TAG, "notify");
        if (!sLatches.containsKey(resId)) {
            Logger.logError(TAG, "notify invalid res id.");
            return;
        }

        CountDownLatch latch = sLatches.get(resId);
        if (latch == null) {
            Logger.logError(TAG, "notify invalid lock.");
            return;
        }

        sCancelled.put(resId, cancelled);
        sWifiOnly.put(resId, wifiOnly);
        Logger.logInfo(TAG, "notify only in wifi network : " + wifiOnly);

        latch.countDown();
        sLatches.remove(resId);
    }

    private static boolean confirmDownload(String resId, String url) {
        OnProgressUpdateListener listener = sProgressListeners.get(resId);
        if (listener == null) {
            Logger.logError(TAG, "onDownloadStart OnProgressUpdateListener is null.");
            return false;
        }

        long fileSize = getRemoteFileSize(url);
        // getRemoteFileSize never returns a negative value, so an unknown size (0) still goes on
        // to confirmation.
        if (fileSize < 0) {
            Logger.logError(TAG, "onDownloadStart file size is invalid.");
            return false;
        }

        CountDownLatch latch = new CountDownLatch(1);
        sLatches.put(resId, latch);
        try {
            Logger.logInfo(TAG, "onDownloadStart wait user confirm.");
            // The remote size is passed through onBytesProgress, which here serves as the prompt
            // that asks the user to confirm.
            listener.onBytesProgress(fileSize);
            latch.await();
        } catch (InterruptedException exp) {
            Logger.logError(TAG, "onDownloadStart InterruptedException.");
            return false;
        }

        if (sCancelled.get(resId)) {
            Logger.logInfo(TAG, "onDownloadStart cancel download by user.");
            return false;
        }

        Logger.logInfo(TAG, "onDownloadStart confirm download by user.");
        return true;
    }

    private static boolean isResponseValid(Response<InputStream> response) {
        if (response == null || !response.isSuccess()) {
            return false;
        }

        // A length of 0 is rejected; an unknown length (-1) is accepted.
        if (response.getContentLength() == 0) {
            Logger.logError(TAG, "download input stream total length is 0!");
            return false;
        }

        return true;
    }

    private static boolean isAborted(boolean isNeedConfirm, String resId) {
        if (!isNeedConfirm) return false;
        if (sAbortedIds.contains(resId)) {
            sAbortedIds.remove(resId);
            Logger.logInfo(TAG, "download abort by user.");
            return true;
        }

        return false;
    }

    private static void reportProgress(
            boolean isNeedConfirm, String resId, long fileSize, long downloadSize) {
        // Scales before dividing so the result stays exact, e.g. 1024 of 4096 bytes gives
        // 1024*100/4096 = 25. A fileSize of 0 cannot reach here because isResponseValid rejects
        // it.
        int progress = (int) (downloadSize * PERCENTAGE / fileSize);
        Logger.logDebug(TAG, "onDownloadUpdate progress : " + progress);
        sProgresses.put(resId, progress);
        // Progress is always recorded for getProgress; the listener is told only for downloads
        // that were confirmed.
        if (!isNeedConfirm) {
            return;
        }

        OnProgressUpdateListener listener = sProgressListeners.get(resId);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
