/*
 * Keeps pending upload events grouped by storage key and then by inner key, and hands each group
 * to a background task for upload. setUpgradeData must be called before upgradeSpKey; otherwise
 * upgradeSpKey logs a warning and returns. Each group is removed from the map once its task is
 * queued, so a second call for the same key finds nothing. UpgradeTask runs through TaskExecutor2
 * and builds one EventUploader per inner list, passing the stored tag.
 */
package com.huawei.hianalytics;

import java.util.List;
import java.util.Map;

public class UpgradeDataManager {
    private static UpgradeDataManager instance = null;
    private Map<String, Map<String, List<UploadEvent>>> upgradeData;
    private String upgradeTag;

    public static class UpgradeTask implements Task {
        private Map<String, List<UploadEvent>> events;
        private String spKey;
        private String upgradeTag;

        UpgradeTask(Map<String, List<UploadEvent>> map, String str, String str2) {
            this.events = map;
            this.spKey = str;
            this.upgradeTag = str2;
        }

        @Override
        public void run() {
            Logger2.info("UpgradeDataManager", "UpgradeEventsTask is running");
            for (Map.Entry<String, List<UploadEvent>> entry : this.events.entrySet()) {
                UploadEvent[] uploadEventArr = new UploadEvent[((List) entry.getValue()).size()];
                new EventUploader(SdkContext.getContext(), this.spKey, (UploadEvent[]) ((List) entry.getValue()).toArray(uploadEventArr), this.upgradeTag, "").upload();
            }
        }
    }

    public static UpgradeDataManager getInstance() {
        // The unsynchronized check is repeated inside createInstance under the class lock, so the
        // instance is assigned only once.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        synchronized (UpgradeDataManager.class) {
            if (instance == null) {
                instance = new UpgradeDataManager();
            }
        }
    }

    private void upgradeInstanceData(String str) {
        Map map = (Map) this.upgradeData.get(str);
        // An absent or empty group is only logged, and nothing is queued or removed.
        if (map == null || map.size() <= 0) {
            Logger2.info("UpgradeDataManager", "instanceData is null，not have this spKey data,or instanceData size == 0," + str);
            return;
        }
        TaskExecutor2.execute(new UpgradeTask(map, str, this.upgradeTag));
        Logger2.info("UpgradeDataManager", "remove instance data , spkey: " + str);
        this.upgradeData.remove(str);
    }

    // Non-default tags are stored under separate "-oper", "-maint" and "-diffprivacy" keys.
    public synchronized void upgradeSpKey(String str) {
        if (this.upgradeData == null) {
            Logger2.warn("UpgradeDataManager", "upgradeData is null");
            return;
        }
        // For "t", the groups "t-oper", "t-maint" and "t-diffprivacy" are processed, but plain "t"
        // is not; "_default_config_tag" processes only itself.
        if (!"_default_config_tag".equals(str)) {
            upgradeInstanceData(str + "-oper");
            upgradeInstanceData(str + "-maint");
            str = str + "-diffprivacy";
        }
        upgradeInstanceData(str);
    }

    public void setUpgradeData(Map<String, Map<String, List<UploadEvent>>> map, String str) {
        this.upgradeData = map;
        Logger2.info("UpgradeDataManager", "upgradeData size: " + map.size());
        this.upgradeTag = str;
    }
}
