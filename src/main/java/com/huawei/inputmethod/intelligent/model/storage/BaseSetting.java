package com.huawei.inputmethod.intelligent.model.storage;

/**
 * Base setting to offer get instance of dao.
 */
public class BaseSetting {
    /**
     * Every BaseSetting shares the one SettingDaoImpl singleton, so a listener set or cleared
     * through any subclass applies to all of them.
     */
    private SettingDaoImpl dao;

    protected BaseSetting() {
        dao = SettingDaoImpl.getInstance();
    }

    /**
     * Get dao.
     *
     * @return dao.
     */
    protected SettingDaoImpl getDao() {
        return dao;
    }

    /**
     * Save a boolean setting as a default value.
     *
     * @param key        Setting key.
     * @param defaultVal Setting default value.
     */
    public void putDefaultBoolean(String key, boolean defaultVal) {
        dao.putDefaultBoolean(key, defaultVal);
    }

    /**
     * Save a integer setting.
     *
     * @param key setting key.
     * @param val setting value.
     */
    protected void putInt(String key, int val) {
        dao.putInt(key, val);
    }

    /**
     * Clear data change listener.
     */
    public void clearListener() {
        // This clears the listener on the shared dao, including one registered through another
        // BaseSetting.
        dao.setListener(null);
    }

    /**
     * Save a boolean setting.
     *
     * @param key setting key.
     * @param val setting value.
     */
    public void putBoolean(String key, boolean val) {
        dao.putBoolean(key, val);
    }

    /**
     * Set data change listener.
     *
     * @param listener data change listener.
     */
    public void setListener(SettingDaoImpl.OnDataChangedListener listener) {
        dao.setListener(listener);
    }
}
