/*
 * Connects ContentSensorStandInService to the bind intent the input method uses, feeds it a
 * dialogue as JSON, and runs TextExtractionRunnable off the main thread through SmartHost.offMain.
 * The test then reads the DialogText its callback received. A one-slot array lets the lambda store
 * the result, since a lambda can only capture effectively final locals. The test pins this order:
 * the English keyboard gives nothing, the first ask on pinyin binds and gives nothing, the second
 * returns the dialogue, and turning statement input off gives nothing again.
 */
package com.huawei.inputmethod.intelligent.ime.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.InputType;

import com.huawei.contentsensor.standin.ContentSensorStandInService;
import com.huawei.inputmethod.intelligent.ImeHost;
import com.huawei.inputmethod.intelligent.SmartHost;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text extraction asks the ContentSensor service (stand-in) for the dialogue on screen, on the pinyin keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ContentSensorRunnableTest {
    private final DialogText[] extracted = new DialogText[1];

    /** One text extraction with content sensing, as the input method starts it. */
    private DialogText extract() throws InterruptedException {
        // Cleared first, so a run whose callback never fires reads as null and not as the previous
        // result.
        extracted[0] = null;
        SmartHost.offMain(new TextExtractionRunnable(true, (taskId, before, after, dialogText) -> extracted[0] = dialogText));
        // Read right after offMain, so the test relies on the callback having run by the time
        // offMain returns.
        return extracted[0];
    }

    @Test
    public void dialogueOnScreenReachesTheExtractionOnceBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartHost.agreeAndInstallNlu();
        Intent bind = new Intent("huawei.intent.action.IME_SERVICE").setPackage("com.huawei.contentsensor");
        // Maps the bind intent to the service's binder, so bindService connects under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.huawei.contentsensor", ContentSensorStandInService.class.getName()),
                Robolectric.setupService(ContentSensorStandInService.class).onBind(bind));
        // The content sensor bind permission is granted here, so binding is not refused for lack
        // of it.
        shadowOf(app).grantPermissions("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION");
        ContentSensorStandInService.show("{\"dialogue\":[{\"txt\":\"周末去看电影吗\",\"isSender\":\"0\"}],"
                + "\"packageName\":\"com.example.chat\",\"dialogType\":\"chat\"}");
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
        // the user switches to the pinyin keyboard; on the English one the service is not asked
        assertNull(extract());
        host.touch(ImeHost.codeOf("lang"));
        extract(); // the first ask binds the service and gets nothing yet
        DialogText text = extract();
        assertEquals("com.example.chat", text.getPackageName());
        assertEquals("周末去看电影吗", text.getDialogues().get(0).getTxt());

        // with smart statement input turned off the service is not asked
        Settings.getInstance().setIntelligentStatementInput(false);
        assertNull(extract());
    }
}
