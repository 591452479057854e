package com.huawei.dnsbackup;

import static org.junit.Assert.assertEquals;



import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.system.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsCacheTest {
    @Test
    public void cacheKeepsServerAddressInPreferences() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        SharePreferenceStorage storage = SharePreferenceStorage.getInstance();
        assertEquals("", storage.getServerIp());
        storage.setServerIp("127.0.0.1");
        storage.putValue("host.example", "{\"ip\":\"127.0.0.1\"}");
        assertEquals("127.0.0.1", storage.getServerIp());
        assertEquals("{\"ip\":\"127.0.0.1\"}", storage.getValue("host.example"));
    }
}
