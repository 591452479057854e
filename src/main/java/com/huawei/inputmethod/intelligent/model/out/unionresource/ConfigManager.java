/*
 * Holds the resource configurations bundled in assets and drives the download, check and install
 * of updated resource packages. init creates the updater and registers this object as its
 * listener. The updater's onUpdaterInit then runs doConfigInit on the task executor, which fills
 * configResMap, copies bundled files whose asset version is newer than the stored one, registers
 * resources with the updater, loads them, and queues out-of-date ones in pendingUpdates.
 * onConfigUpdate hands each update to doConfigUpdate on the executor, which downloads, unzips,
 * checks SHA-256 digests, moves files into place, stores the version in MiscPref and reloads the
 * resource. LOCK guards pendingUpdates, downloading and initialized; startConfigUpdate does
 * nothing until doConfigInit has set initialized.
 */
package com.huawei.inputmethod.intelligent.model.out.unionresource;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.ConfigRes;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.ResourceManifest;
import com.huawei.inputmethod.intelligent.model.out.unionresource.bean.UpdateRes;
import com.huawei.inputmethod.intelligent.model.out.unionresource.loader.ConfigLoaderFactory;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.util.FileUtil;
import com.huawei.inputmethod.intelligent.util.GsonUtil;
import com.huawei.inputmethod.intelligent.util.HttpUtil;
import com.huawei.inputmethod.intelligent.util.ImeContextUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NetWorkUtil;
import com.huawei.inputmethod.intelligent.util.Sha256Util;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;
import com.huawei.inputmethod.intelligent.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置管理器。
 */
public class ConfigManager implements OnConfigUpdateListener {
    private static final String TAG = "ConfigManager";
    /**
     * Guards singleton creation and the shared update state: pendingUpdates, downloading and
     * initialized.
     */
    private static final Object LOCK = new Object();

    /**
     * A queued update counts as expired once its last update time is more than this far from now,
     * in either direction.
     */
    private static final long UPDATE_LIMIT = 12 * DateUtils.HOUR_IN_MILLIS; // 12小时

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile ConfigManager INSTANCE = null;

    /**
     * Resource id to asset configuration, filled by parseConfigList during doConfigInit and later
     * read without LOCK; callers keep it unchanged and work on copy() results.
     */
    private final Map<String, ConfigRes> configResMap = new HashMap<>(16);
    /**
     * Non-forced updates waiting to run, keyed by resource id, so a later request for the same id
     * replaces the earlier one.
     */
    private final Map<String, UpdateRes> pendingUpdates = new HashMap<>(16);

    /**
     * Files-dir paths of resources flagged to ignore restoring defaults, added by
     * collectRestorePaths.
     */
    private List<String> ignoreRestorePaths = new ArrayList<>(10);

    /**
     * Set by init; until then most public methods return without doing anything.
     */
    private IConfigUpdater configUpdater = null;

    /**
     * True while a non-forced doConfigUpdate runs, so that other non-forced requests are queued
     * instead of running at the same time.
     */
    private boolean downloading = false;
    /**
     * Set at the end of doConfigInit only; startConfigUpdate refuses to run before then.
     */
    private boolean initialized = false;

    private ConfigManager() {
        // empty
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static ConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new ConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the first queued update that has waited past UPDATE_LIMIT, or null; HashMap order
     * decides which one wins when several qualify.
     */
    private UpdateRes findExpiredUpdate() {
        synchronized (LOCK) {
            if (Tools.isEmptyMap(pendingUpdates)) {
                return null;
            }

            for (Map.Entry<String, UpdateRes> result : pendingUpdates.entrySet()) {
                UpdateRes ur = result.getValue();
                if (ur == null) {
                    continue;
                }
                // Entries queued by doConfigInit carry time 0, so the difference equals the
                // current epoch time and they count as expired at once; abs also catches a clock
                // set backwards.
                if (Math.abs(System.currentTimeMillis() - ur.getLastUpdateTime()) > UPDATE_LIMIT) {
                    return ur;
                }
            }

            return null;
        }
    }

    /**
     * 停止下载。
     *
     * @param resId 资源ID
     */
    public void abortDownload(String resId) {
        Logger.logInfo(TAG, "abort by user 4 res id : " + resId);
        HttpUtil.abortDownload(resId);
    }

    /**
     * 查询下载进度。
     *
     * @param resId 资源ID
     * @return 下载进度
     */
    public int queryDownloadState(String resId) {
        return HttpUtil.getProgress(resId);
    }

    /**
     * 注册配置文件。
     *
     * @param resId 资源ID
     */
    public void registerConfigRes(String resId) {
        // Registers only when an updater exists, the updater does not already know the id, and the
        // id is configured.
        if (configUpdater == null) {
            return;
        }

        UpdateRes ur = configUpdater.findUpdateRes(resId);
        if (ur != null) {
            Logger.logInfo(TAG, "register registered already, ignore.");
            return;
        }

        ConfigRes cr = configResMap.get(resId);
        if (cr == null) {
            return;
        }

        // Works on a copy so the map keeps the asset version; the higher of stored and asset
        // version is registered, e.g. asset 3 and stored 5 register version 5.
        ConfigRes ncr = cr.copy();
        int ver = MiscPref.getInstance().getPrefs().getInt(resId, 0);
        if (ver > cr.getVersion()) {
            ncr.setVersion(ver);
        }
        configUpdater.registerRes(ncr);
    }

    /**
     * 刷新资源，删除已注册配置。
     *
     * @param resId 资源ID
     */
    public void refreshRes(String resId) {
        if (configUpdater != null) {
            // An unknown id passes null through to the updater.
            configUpdater.unregisterRes(configResMap.get(resId));
        }
    }

    /**
     * 启动更新流程。
     */
    public void startConfigUpdate() {
        synchronized (LOCK) {
            if (!initialized) {
                Logger.logInfo(TAG, "startConfigUpdate config manager is not init, ignore.");
                return;
            }

            // Updates are started only while the screen is off.
            if (ImeContextUtil.isScreenOn()) {
                Logger.logInfo(TAG, "startConfigUpdate screen is on, ignore.");
                return;
            }

            // Retries one expired queued update before the other checks, so it is submitted even
            // inside the cooldown or off Wi-Fi; doConfigUpdate still applies checkUpdateCondition.
            downloadCachedRes();

            if (configUpdater == null) {
                Logger.logError(TAG, "startConfigUpdate Config Updater is null, ignore");
                return;
            }

            final long curTime = System.currentTimeMillis();
            final long lastUpdate = MiscPref.getInstance().getPrefs().getLong("configure_last_update_time", 0);
            // One-day cooldown between full update checks, e.g. a check at 09:00 blocks new ones
            // until 09:00 the next day.
            if (Math.abs(curTime - lastUpdate) < DateUtils.DAY_IN_MILLIS) {
                Logger.logInfo(TAG, "startConfigUpdate cooling down, ignore");
                return;
            }

            if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
                Logger.logError(TAG, "startConfigUpdate privacy protocol is not agreed, ignore.");
                return;
            }

            if (!NetWorkUtil.isWifiConnected()) {
                Logger.logInfo(TAG, "startConfigUpdate is not wifi network, ignore.");
                return;
            }

            if (!ImeContextUtil.isCharging()) {
                Logger.logInfo(TAG, "startConfigUpdate is not in charge, ignore.");
                return;
            }

            // The timestamp is written only after the request, so any failed check above leaves
            // the cooldown unchanged.
            configUpdater.startUpdate(null, true);

            MiscPref.getInstance().putLong("configure_last_update_time", curTime);
        }
    }

    /**
     * The package at files/<resId> is extracted to files/<resId>.content, and its
     * resourcemanifest.json lists the files with their digests. Every file is checked before any
     * is replaced, and the extracted folder is deleted on every return path, including the early
     * ones inside try.
     */
    private boolean unzipRes(UpdateRes ur) {
        final String contentPrefix = ChocolateApp.getInstance().getFilesDir()
                + File.separator;
        final String srcFilePath = contentPrefix + ur.getResId();
        final String descPath = srcFilePath + ".content";
        boolean result = false;
        try {
            if (FileUtil.unzip(srcFilePath, descPath)) {
                final String manifestContent = FileUtil.readFileContent(
                        descPath + File.separator + "resourcemanifest.json");
                ResourceManifest manifest = GsonUtil.toBean(manifestContent, ResourceManifest.class);
                if (manifest == null) {
                    Logger.logError(TAG, "unzipRes read resource manifest null.");
                    return false;
                }

                List<ResourceManifest.Digest> digests = manifest.getDigests();
                if (Tools.isEmptyList(digests)) {
                    Logger.logError(TAG, "unzipRes read resource manifest digests is empty.");
                    return false;
                }

                result = checkSha256(descPath, digests);
                if (result) {
                    // Targets the resource folder from getResDirPath, whose trailing separator
                    // replaceRes depends on.
                    result = replaceRes(getResDirPath(ur.getResId()), descPath, digests);
                }
            }
        } finally {
            FileUtil.deleteFile(new File(descPath), true);
        }
        return result;
    }

    /**
     * 初始化配置管理器。
     *
     * @param context Context
     */
    public void init(Context context) {
        // With a null context no updater is created, so the manager stays inactive; the context is
        // not used otherwise.
        if (context == null) {
            Logger.logError(TAG, "init context is null.");
            return;
        }

        // The listener set here receives onUpdaterInit, which starts doConfigInit.
        configUpdater = ConfigUpdaterFactory.create();
        configUpdater.setUpdateListener(this);
    }

    /**
     * 释放资源
     */
    public void release() {
        if (configUpdater != null) {
            configUpdater.onDestroy();
        }
    }

    private boolean checkUpdateCondition(UpdateRes ur) {
        if (!ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            Logger.logWarn(TAG, "checkUpdateCondition ime privacy is not agreed, ignore.");
            return false;
        }

        ConfigRes cr = configResMap.get(ur.getResId());
        if (cr == null) {
            Logger.logWarn(TAG, "checkUpdateCondition invalid config res id : " + ur.getResId());
            return false;
        }

        // An empty switch name means no setting gates the resource; otherwise that setting must be
        // on, and it counts as off when unset.
        if (!TextUtils.isEmpty(cr.getSwitchName())
                && !Settings.getInstance().getBooleanSetting(cr.getSwitchName(), false)) {
            Logger.logWarn(TAG, "checkUpdateCondition res switch is off, ignore.");
            return false;
        }

        // Blocks only updates that require Wi-Fi while Wi-Fi is not connected.
        if (!NetWorkUtil.isWifiConnected() && ur.isWifiNetwork()) {
            Logger.logInfo(TAG, "checkUpdateCondition is not wifi network, ignore.");
            return false;
        }

        return true;
    }

    @Override
    public void onUpdaterInit() {
        Logger.logInfo(TAG, "onUpdaterInit.");
        // Runs off the caller's thread because doConfigInit reads assets and copies files.
        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                doConfigInit();
            }
        });
    }

    /**
     * 获取资源目录。
     *
     * @param resId 资源ID
     * @return 资源目录
     */
    public String getResDirPath(String resId) {
        // Result is the files dir plus the resource path, each followed by a separator, e.g.
        // resPath "dict" gives ".../files/dict/"; an empty resPath gives ".../files/"; an unknown
        // id gives null.
        if (!configResMap.containsKey(resId)) {
            return null;
        }

        final ConfigRes cr = configResMap.get(resId);
        if (cr == null) {
            return null;
        }

        String configFilePath = ChocolateApp.getInstance()
                .getFilesDir().getPath() + File.separator;
        if (!TextUtils.isEmpty(cr.getResPath())) {
            configFilePath += cr.getResPath();
            configFilePath += File.separator;
        }
        return configFilePath;
    }

    @Override
    public void onConfigUpdate(final UpdateRes updateRes) {
        if (updateRes == null) {
            Logger.logInfo(TAG, "onConfigUpdate updateRes is null");
            return;
        }

        Logger.logInfo(TAG, "onConfigUpdate : " + updateRes.getResId());

        // Only forced updates have a listener, so only they see progress 0 right away.
        OnProgressUpdateListener listener = getProgressListener(
                updateRes.isForceUpdate(), updateRes.getResId());
        if (listener != null) {
            listener.onProgress(0);
        }
        TaskExecutor.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                doConfigUpdate(updateRes);
            }
        });
    }

    private void doConfigInit() {
        Logger.logInfo(TAG, "doConfigInit start.");
        // Reads the bundled list of resource configurations from assets.
        String config = FileUtil.readAssetsContent(
                ChocolateApp.getInstance(), "union_resource_config.json");
        List<ConfigRes> crList = GsonUtil.toBean(config,
                new ConfigResListTypeToken().getType());
        if (Tools.isEmptyList(crList)) {
            Logger.logError(TAG, "doConfigInit init load config res empty!");
            return;
        }

        // Fills configResMap, so the loaders below and every later lookup depend on this call.
        List<UpdateRes> updateList = parseConfigList(crList);

        if (!Tools.isEmptyMap(configResMap)) {
            for (final Map.Entry<String, ConfigRes> res : configResMap.entrySet()) {
                // Loads each configured resource from what is currently installed; the false flag
                // differs from the true used after a download.
                ConfigLoaderFactory.create(res.getKey()).load(res.getKey(), false);
            }
        }

        if (!Tools.isEmptyList(updateList)) {
            for (UpdateRes ur : updateList) {
                // Resources without a download URL are not queued.
                if (TextUtils.isEmpty(ur.getResUrl())) {
                    continue;
                }

                // Time 0 makes the entry expire at once, so the next startConfigUpdate picks it
                // up; forced updates are dropped by markUpdateTime.
                markUpdateTime(ur, 0L);
            }
        }

        // Set last so startConfigUpdate cannot run before the map and queue exist; an empty asset
        // list returns earlier and leaves it false.
        synchronized (LOCK) {
            initialized = true;
        }
        Logger.logInfo(TAG, "doConfigInit end.");
    }

    /**
     * Returns null when there is no updater or the id is not configured.
     */
    private ConfigRes getRegisteredConfigRes(String resId) {
        if (configUpdater == null) {
            return null;
        }

        if (!configResMap.containsKey(resId)) {
            return null;
        }

        return configResMap.get(resId);
    }

    private void doConfigUpdate(UpdateRes ur) {
        Logger.logInfo(TAG, "doConfigUpdate start.");
        // Forced updates skip the busy flag and the queue and run at once; a non-forced request
        // arriving while busy is stored for later and this call returns.
        if (!ur.isForceUpdate()) {
            synchronized (LOCK) {
                if (downloading) {
                    Logger.logInfo(TAG, "doConfigUpdate downloading.");
                    pendingUpdates.put(ur.getResId(), ur);
                    return;
                } else {
                    downloading = true;
                }
            }
        }

        if (checkUpdateCondition(ur)) {
            if (downloadAndUpdateRes(ur)) {
                removePendingUpdate(ur);
            } else {
                // A failed download is stamped now, so it becomes expired and is retried after 12
                // hours.
                markUpdateTime(ur, System.currentTimeMillis());
                onConfigUpdateFailed(ur.getResId());
            }
        } else {
            // A failed precondition is stamped 11.5 hours in the past, so it expires 30 minutes
            // later: stored T-11.5h, and the distance passes 12h once now exceeds T+30min.
            markUpdateTime(ur, System.currentTimeMillis() - UPDATE_LIMIT + DateUtils.MINUTE_IN_MILLIS * 30);
            onConfigUpdateFailed(ur.getResId());
        }
        Logger.logInfo(TAG, "doConfigUpdate end.");

        // After a non-forced run the flag is cleared and the next expired entry is processed
        // recursively; the entry just stamped is not expired and is not picked again.
        if (!ur.isForceUpdate()) {
            synchronized (LOCK) {
                downloading = false;
            }
            UpdateRes expired = findExpiredUpdate();
            if (expired != null) {
                doConfigUpdate(expired);
            }
        }
    }

    @Override
    public void onConfigUpdateFailed(String resId) {
        // Passes force=true so that failures reach any registered listener, even for non-forced
        // updates.
        OnProgressUpdateListener listener = getProgressListener(true, resId);
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * 注册下载进度监听器。
     *
     * @param resId    资源ID
     * @param listener 下载进度监听器
     */
    public void registerProgressListener(String resId, OnProgressUpdateListener listener) {
        // HttpUtil keeps the listener by resource id; getProgressListener reads it back from
        // there.
        HttpUtil.setProgressListener(resId, listener);
    }

    /**
     * 开始资源下载。
     *
     * @param resId    资源ID
     * @param wifiOnly 是否只在wifi网络下载
     */
    public void downloadRes(String resId, boolean wifiOnly) {
        // Unknown ids, or a missing updater, fail at once through the listener.
        ConfigRes cr = getRegisteredConfigRes(resId);
        if (cr == null) {
            onConfigUpdateFailed(resId);
            return;
        }

        // The Wi-Fi flag is set on a copy so the shared map entry stays unchanged.
        ConfigRes ncr = cr.copy();
        ncr.setWifiNetwork(wifiOnly);
        if (configUpdater != null) {
            configUpdater.startUpdate(ncr, false);
        }
    }

    private void downloadCachedRes() {
        // Handles at most one expired entry per call; doConfigUpdate chains any others.
        UpdateRes expired = findExpiredUpdate();
        if (expired != null) {
            Logger.logInfo(TAG, "downloadCachedRes 4 res : " + expired.getResId());
            onConfigUpdate(expired);
        }
    }

    /**
     * 更新版本信息。
     *
     * @param resId   资源ID
     * @param baseVer 版本号
     */
    public void updateResVersion(String resId, int baseVer) {
        ConfigRes cr = configResMap.get(resId);
        if (cr == null) {
            return;
        }

        // Reports the given version to the updater through a copy, leaving the map and stored
        // version unchanged.
        ConfigRes ncr = cr.copy();
        ncr.setVersion(baseVer);
        if (configUpdater != null) {
            configUpdater.updateRegisterInfo(ncr);
        }
    }

    /**
     * 下载是否可用。
     *
     * @param resId   资源ID
     * @param enabled 是否可用
     * @param resume  是否恢复下载
     */
    public void setResDownloadEnabled(String resId, boolean enabled, boolean resume) {
        HttpUtil.notifyUserConfirm(resId, enabled, resume);
    }

    /**
     * For each config with an id: stores it, syncs the installed version with the asset version,
     * and returns the updater's records whose version is newer than the local one.
     */
    private List<UpdateRes> parseConfigList(List<ConfigRes> crList) {
        List<UpdateRes> result = new ArrayList<>(10);
        for (ConfigRes cr : crList) {
            if (TextUtils.isEmpty(cr.getResId())) {
                continue;
            }

            configResMap.put(cr.getResId(), cr);

            final ConfigRes ncr = cr.copy();
            collectRestorePaths(ncr);

            int localVer = MiscPref.getInstance()
                    .getPrefs().getInt(ncr.getResId(), 0);
            Logger.logDebug(TAG, "doConfigInit res( " + ncr.getResId()
                    + " ) current version is : " + localVer);
            // Asset newer than stored, e.g. 4 over 2, copies the bundled files and stores 4, but
            // only when every copy succeeds; otherwise, e.g. asset 2 and stored 4, the copy takes
            // version 4.
            if (ncr.getVersion() > localVer) {
                if (copyConfigFiles(ChocolateApp.getInstance(), ncr)) {
                    Logger.logInfo(TAG, "doConfigInit update local version.");
                    MiscPref.getInstance().putInt(ncr.getResId(), ncr.getVersion());
                }
            } else {
                ncr.setVersion(localVer);
            }

            if (!ncr.isNeedUpdate()) {
                continue;
            }

            if (configUpdater == null) {
                Logger.logInfo(TAG, "getUpdateResList mConfigUpdater is null.");
                continue;
            }
            // A resource seen for the first time is only registered, since the updater has no
            // newer version for it yet.
            UpdateRes ur = configUpdater.findUpdateRes(ncr.getResId());
            if (ur == null) {
                Logger.logInfo(TAG, "doConfigInit register res 4 update.");
                configUpdater.registerRes(ncr);
                continue;
            } else {
                // Raises the updater's base version when the local version has moved past it.
                if (ncr.getVersion() > ur.getBaseVersion()) {
                    Logger.logInfo(TAG, "doConfigInit update register info.");
                    configUpdater.updateRegisterInfo(ncr);
                }
            }
            // Queued when the updater's record is newer than the local version.
            if (ncr.getVersion() < ur.getVersion()) {
                Logger.logInfo(TAG, "doConfigInit local res is out of date, need update.");
                result.add(ur);
            }
        }
        return result;
    }

    private void removePendingUpdate(UpdateRes ur) {
        synchronized (LOCK) {
            // Removes the entry only when the queued version is not newer than the one installed,
            // e.g. installed 5 keeps a queued 6.
            if (pendingUpdates.containsKey(ur.getResId())) {
                UpdateRes expired = pendingUpdates.get(ur.getResId());
                if (expired == null || expired.getVersion() <= ur.getVersion()) {
                    pendingUpdates.remove(ur.getResId());
                }
            }
        }
    }

    private boolean downloadAndUpdateRes(UpdateRes ur) {
        try {
            if (!HttpUtil.downloadFile(ChocolateApp.getInstance(), ur)) {
                Logger.logInfo(TAG, "doUpdateRes download res file failed.");
                return false;
            } else if (!unzipRes(ur)) {
                Logger.logInfo(TAG, "doUpdateRes unzip res file failed.");
                return false;
            }
        } finally {
            // The downloaded package is deleted whether the download and install succeed or fail.
            FileUtil.deleteFile(new File(HttpUtil.getDownloadFilePath(
                    ChocolateApp.getInstance(), ur.getResId())), true);
        }

        OnProgressUpdateListener listener = getProgressListener(
                ur.isForceUpdate(), ur.getResId());
        if (listener != null) {
            listener.onSuccess();
        }

        Logger.logInfo(TAG, "doUpdateRes update local res version.");
        // Stores the new version before reloading, so the next doConfigInit sees it as installed.
        MiscPref.getInstance().putInt(ur.getResId(), ur.getVersion());

        Logger.logInfo(TAG, "doUpdateRes load new config files");
        // Reloads the resource from the new files (flag true).
        ConfigLoaderFactory.create(ur.getResId()).load(ur.getResId(), true);

        if (configUpdater != null) {
            final ConfigRes cr = configResMap.get(ur.getResId());
            if (cr == null) {
                return false;
            }
            // The updater learns the installed version through a copy, so configResMap keeps the
            // asset version.
            ConfigRes ncr = cr.copy();
            ncr.setVersion(ur.getVersion());
            Logger.logInfo(TAG, "doUpdateRes update register res version.");
            configUpdater.updateRegisterInfo(ncr);
        }
        return true;
    }

    private boolean copyConfigFiles(Context context, ConfigRes cr) {
        // An empty file list returns false, so parseConfigList does not store the asset version.
        if (Tools.isEmptyList(cr.getFiles())) {
            Logger.logDebug(TAG, "copyConfigFiles res( " + cr.getResId() + " ) files empty, ignore.");
            return false;
        }

        boolean res = true;
        // Copies every file even after a failure; the result is false if any copy failed.
        for (String assetsName : cr.getFiles()) {
            if (!FileUtil.copyFromAssetsToFiles(context, assetsName)) {
                Logger.logError(TAG, "copyConfigFiles copy file( " + assetsName + " ) failed!");
                res = false;
            }
        }
        return res;
    }

    /**
     * Each digest needs a sha256 and a file name, a path inside the extracted folder, and an exact
     * string match with the computed hash; the first failure stops the check.
     */
    private boolean checkSha256(String cacheFilePath, List<ResourceManifest.Digest> digests) {
        for (ResourceManifest.Digest digest : digests) {
            if (TextUtils.isEmpty(digest.getSha256())) {
                Logger.logError(TAG, "checkSha256 read resource manifest digest sha256 is empty.");
                return false;
            }

            if (TextUtils.isEmpty(digest.getFilename())) {
                Logger.logError(TAG, "checkSha256 read resource manifest digest file name is empty.");
                return false;
            }

            // Rejects names such as "../x" that would leave the extracted folder.
            if (!isInsideDir(cacheFilePath, cacheFilePath + File.separator + digest.getFilename())) {
                Logger.logError(TAG, "checkSha256 read resource manifest digest file name is invalid.");
                return false;
            }

            String checkSha = Sha256Util.computeSha256(new File(cacheFilePath + File.separator + digest.getFilename()));
            if (!TextUtils.equals(digest.getSha256(), checkSha)) {
                Logger.logError(TAG, "checkSha256 sha256 is different, unzip file failed.");
                return false;
            }
        }
        return true;
    }

    private boolean replaceRes(String descDir, String resCacheDir, List<ResourceManifest.Digest> digests) {
        File descRootDir = new File(descDir);
        // mkdir creates one level only, so the parent must already exist.
        if (!descRootDir.exists()) {
            if (!descRootDir.mkdir()) {
                Logger.logError(TAG, "replaceRes mk config dir failed.");
                return false;
            }
        }
        boolean res = true;
        for (ResourceManifest.Digest digest : digests) {
            String fileName = digest.getFilename();
            // descDir already ends with a separator, as returned by getResDirPath.
            String descPath = descDir + fileName;
            if (!isInsideDir(descDir, descPath)
                    || !isInsideDir(resCacheDir, resCacheDir + File.separator + fileName)) {
                Logger.logError(TAG, "replaceRes invalid file name in resource manifest.");
                res = false;
                break;
            }
            // Removes the old file first, then moves the checked one into place; on failure the
            // loop stops and files replaced earlier stay replaced.
            FileUtil.deleteFile(new File(descPath), false);
            res = FileUtil.renameFile(resCacheDir + File.separator + fileName, descPath);
            if (!res) {
                break;
            }
        }
        return res;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The required trailing separator rejects the base
     * itself and siblings like "base2"; for example, base ".../a.content" with name "../b"
     * resolves outside and fails. An IOException also counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void markUpdateTime(UpdateRes ur, long time) {
        // Forced updates are never queued or time-stamped.
        if (ur.isForceUpdate()) {
            return;
        }

        ur.setLastUpdateTime(time);
        synchronized (LOCK) {
            pendingUpdates.put(ur.getResId(), ur);
        }
    }

    /**
     * Only forced updates report progress; non-forced ones run silently.
     */
    private OnProgressUpdateListener getProgressListener(boolean force, String resId) {
        if (!force) {
            return null;
        }
        return HttpUtil.getProgressListener(resId);
    }

    private void collectRestorePaths(ConfigRes cr) {
        if (!cr.isIgnoreRestoreDefaults()) {
            return;
        }

        // With a resource path that folder is recorded; otherwise each asset's file name is
        // recorded under the files dir.
        final String prefix = ChocolateApp.getInstance().getFilesDir().getPath();
        if (TextUtils.isEmpty(cr.getResPath())) {
            if (Tools.isEmptyList(cr.getFiles())) {
                return;
            }
            for (String assetsName : cr.getFiles()) {
                final String fileName = FileUtil.getAssetsFileName(assetsName);
                ignoreRestorePaths.add(prefix + File.separator + fileName);
            }
        } else {
            ignoreRestorePaths.add(prefix + File.separator + cr.getResPath());
        }
    }

    /**
     * Subclassing keeps the generic List<ConfigRes> type so Gson can build the list.
     */
    private static class ConfigResListTypeToken extends TypeToken<List<ConfigRes>> {
        // empty
    }
}
