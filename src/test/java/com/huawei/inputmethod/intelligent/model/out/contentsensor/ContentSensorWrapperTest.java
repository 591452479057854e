/*
 * Checks that ContentSensorWrapper binds the ContentSensor service for the action
 * huawei.intent.action.IME_SERVICE and passes the dialogue on screen to a registered listener.
 * Robolectric is told which binder to return for that intent, the service is given a JSON dialogue
 * to show, and the listener collects every callback, so the number of collected entries shows how
 * many answers each registration produced.
 */
package com.huawei.inputmethod.intelligent.model.out.contentsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.contentsensor.standin.ContentSensorStandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The wrapper binds the ContentSensor service (the stand-in) and receives the dialogue on screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentSensorWrapperTest {
    @Test
    public void dialogueOnScreenReachesListenerOnceBound() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent must match the one the wrapper binds with, both action and package, or
        // Robolectric does not hand back this service's binder.
        Intent bind = new Intent("huawei.intent.action.IME_SERVICE").setPackage("com.huawei.contentsensor");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName("com.huawei.contentsensor", ContentSensorStandInService.class.getName()),
            Robolectric.setupService(ContentSensorStandInService.class).onBind(bind));
        // The dialogue is set before any registration, so it is already on screen when the wrapper
        // first binds.
        ContentSensorStandInService.show("{\"dialogue\":[{\"txt\":\"晚上一起吃饭吗\",\"isSender\":\"0\"}],"
            + "\"packageName\":\"com.example.chat\",\"dialogType\":\"chat\"}");
        // Final so the anonymous listener can add to it; null answers are kept as entries too.
        final List<DialogText> got = new ArrayList<>();
        ContentSensorWrapper.IContentSensorListener listener = new ContentSensorWrapper.IContentSensorListener() {
            @Override
            public void onDialogText(DialogText contentText) {
                got.add(contentText);
            }
        };

        // Without the bind permission nothing is bound: the listener is answered with null at once.
        ContentSensorWrapper.registerListener(listener);
        // Idling the main looper lets pending callbacks run before registering again; the two
        // registrations give two entries, the second of them null.
        shadowOf(Looper.getMainLooper()).idle();
        ContentSensorWrapper.registerListener(listener);
        assertEquals(2, got.size());
        assertNull(got.get(1));

        shadowOf(app).grantPermissions("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION");
        // The same register, idle, register sequence is repeated after the grant, giving entries
        // three and four.
        ContentSensorWrapper.registerListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        ContentSensorWrapper.registerListener(listener);
        assertEquals(4, got.size());
        DialogText text = got.get(3);
        assertEquals("com.example.chat", text.getPackageName());
        assertEquals("晚上一起吃饭吗", text.getDialogues().get(0).getTxt());
        // isSender arrives as the string "0" exactly as in the JSON, not as a number.
        assertEquals("0", text.getDialogues().get(0).getIsSender());
    }
}
