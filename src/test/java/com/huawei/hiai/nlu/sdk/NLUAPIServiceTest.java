/*
 * Wires NluStandInService into Robolectric's bindService for the HiAI NLU intent, then drives
 * NLUAPIService through binding, entity lookup, word segmentation and unbinding. The singleton
 * keeps its binding between calls, so the steps run in order inside one test, and destroy at the
 * end leaves it unbound.
 */
package com.huawei.hiai.nlu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.standin.NluStandInService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The SDK binds the HiAI NLU service (the stand-in, registered for the bind intent) and parses its answers. */
@RunWith(RobolectricTestRunner.class)
public class NLUAPIServiceTest {
    @Test
    public void bindsServiceThenGivesEntitiesAndWordSegments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage("com.huawei.hiai");
        // The intent action and package must match the ones NLUAPIService binds with; Robolectric
        // then hands back the binder from the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName("com.huawei.hiai", NluStandInService.class.getName()),
            Robolectric.buildService(NluStandInService.class).get().onBind(bind));
        final List<Integer> bound = new ArrayList<>();
        NLUAPIService.getInstance().init(app, new OnResultListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                bound.add(result);
            }
        }, false);
        // Runs the queued main looper work, where the connection callback calls the listener;
        // without it bound is still empty and get(0) throws.
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is the result the listener receives once bound.
        assertEquals(0, (int) bound.get(0));

        String request = "{\"text\":\"明天下午3点在星光餐厅吃饭\"}";
        ResponseResult entity = NLUAPIService.getInstance().getEntity(request, 0);
        assertEquals(0, entity.getCode());
        JSONObject entities = new JSONObject(entity.getRawJson()).getJSONObject("entity");
        // The entity answer groups matches by kind, each with the original text span in oriText.
        assertEquals("明天下午3点", entities.getJSONArray("time").getJSONObject(0).getString("oriText"));
        assertEquals("星光餐厅", entities.getJSONArray("location").getJSONObject(0).getString("oriText"));

        ResponseResult segment = NLUAPIService.getInstance().getWordSegment(request, 0);
        assertEquals(0, segment.getCode());
        JSONArray words = new JSONObject(segment.getRawJson()).getJSONArray("words");
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < words.length(); i++) {
            // Joined with '|' so the start of the segmentation is checked in one assertion, which
            // also prints the whole string on failure.
            joined.append(words.getString(i)).append('|');
        }
        assertTrue(joined.toString(), joined.toString().startsWith("明天|下午|3|"));

        // Only local invocation is served; once unbound, a call only starts a new bind and gives no result (code 4).
        assertEquals(2, NLUAPIService.getInstance().getEntity(request, 1).getCode());
        NLUAPIService.getInstance().destroy();
        assertEquals(4, NLUAPIService.getInstance().getEntity(request, 0).getCode());
    }
}
