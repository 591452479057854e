/*
 * Installs a recording SettingsChangeProcessor on the SettingsChangeObserver singleton and makes
 * three changes while it is registered: auto-cap, online features and selected languages. It
 * expects exactly one call per change, in the order of the changes. The online features change
 * reaches onCloudCandidateChanged with the key "cloud_candidate". After unregister, further
 * changes must add nothing.
 */
package com.huawei.inputmethod.intelligent.model.storage;

import static org.junit.Assert.assertEquals;

import com.huawei.inputmethod.intelligent.model.storage.prefs.KeyboardStatePref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Changes in settings.db and the keyboard state preferences reach the processor while registered. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangeObserverTest {
    @Test
    public void languagesAutoCapAndCloudCandidateChangesReachTheProcessorUntilUnregistered() {
        // Calls are recorded in arrival order, so the assertion also checks the order of delivery.
        final List<String> calls = new ArrayList<>();
        SettingsChangeObserver observer = SettingsChangeObserver.getInstance();
        // reloadLanguages has package access, so this override only works from the same package.
        observer.setProcessor(new SettingsChangeObserver.SettingsChangeProcessor() {
            @Override
            void reloadLanguages() {
                calls.add("languages");
            }

            @Override
            protected void onAutoCapChanged() {
                calls.add("autoCap");
            }

            @Override
            protected void onCloudCandidateChanged(String key) {
                calls.add(key);
            }
        });
        observer.register();
        // Toggling guarantees a real change, whatever the stored value was.
        Settings.getInstance().setAutoCap(!Settings.getInstance().isAutoCap());
        Settings.getInstance().setOnlineFeaturesEnabled(true);
        String languages = KeyboardStatePref.getInstance().getSelectedLanguages();
        // Picks whichever of zh_CN and en_US differs from the current value, so the write is
        // always a change.
        KeyboardStatePref.getInstance().setSelectedLanguages("zh_CN".equals(languages) ? "en_US" : "zh_CN");
        assertEquals(Arrays.asList("autoCap", "cloud_candidate", "languages"), calls);

        observer.unregister();
        Settings.getInstance().setAutoCap(!Settings.getInstance().isAutoCap());
        // Restores the original languages; this is also a change that must not be recorded now
        // that the observer is unregistered.
        KeyboardStatePref.getInstance().setSelectedLanguages(languages);
        assertEquals(3, calls.size());
    }
}
