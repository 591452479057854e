/*
 * Keeps the process-wide Application in a lazily created singleton so code without a Context, such
 * as SharePreferenceStorage, can reach one; setApplication must be called before anything reads
 * it.
 */
package com.huawei.dnsbackup.system.context;

import android.app.Application;

/**
 * application context
 *
 */
public final class AppContext {

    private Application application = null;

    private static AppContext instance;

    private AppContext() {
    }

    /**
     * get instance
     * @return AppContext instance
     */
    public synchronized static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }
    
    /**
     * set application
     * @param application Application
     */
    public void setApplication(Application application) {
        // Null arguments are ignored, so once set the stored Application is never cleared back to
        // null.
        if (application != null) {
            this.application = application;
        }
    }

    /**
     * get application
     * @return Application
     */
    public Application getApplication() {
        return this.application;
    }

}
