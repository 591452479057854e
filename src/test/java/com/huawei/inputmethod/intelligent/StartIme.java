package com.huawei.inputmethod.intelligent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.contentsensor.standin.ContentSensorStandInService;
import com.huawei.hiai.nlu.standin.NluStandInService;
import com.huawei.inputmethod.intelligent.model.out.unionresource.loader.GrsRouteHelper;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.standin.GeocoderStandIn;
import com.huawei.inputmethod.intelligent.standin.ImeServerStandIn;
import com.iflytek.business.speech.SpeechServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (not a test; surefire runs it only when named):
 * mvn -q test -Dtest=StartIme -Dkeys='h e l l o space word2' [-Dfield=text|number|phone|password|email|url] [-Dsay=WORDS]
 *     [-Dpng=FILE] [-Ddialogue=TEXT]   (wordN touches the Nth word on the candidate bar, spellN the Nth spelling of the
 *     9-key list, holdKEY holds a key, pick:ITEM picks an item of the language key's switch bubble; TEXT is the chat
 *     message on screen)
 * mvn -q test -Dtest=StartIme -Dactivity=SmartSettingActivity
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class StartIme {
    @Test
    public void start() throws Exception {
        String activity = System.getProperty("activity", "");
        if (!activity.isEmpty()) {
            showActivity(activity);
            return;
        }
        // the other apps and servers the program talks to, on this machine: the IME, configuration and analytics
        // server (through the GRS stand-in's setting), the HiAI NLU app and the ContentSensor app answering their
        // bind intents
        ImeServerStandIn server = ImeServerStandIn.start(0);
        System.setProperty("grs.url", server.url());
        // Both bindings must exist before ImeHost.start, because the app binds these intents as it
        // comes up; a later registration would not be found by that first bind.
        bindService("com.huawei.hiai.nlu.service.INLUService", "com.huawei.hiai", NluStandInService.class);
        bindService("huawei.intent.action.IME_SERVICE", "com.huawei.contentsensor", ContentSensorStandInService.class);
        // Without this grant the ContentSensor binding would lack the permission that the bind
        // intent asks for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION");
        // the phone is in Shanghai (People's Square), location allowed and on; the geocoder stand-in names its city
        SmartHost.placePhone(31.233, 121.475);
        String dialogue = System.getProperty("dialogue", "");
        if (!dialogue.isEmpty()) {
            // the user has turned on smart phrase input in the settings, and a chat shows this message
            Settings.getInstance().setIntelligentStatementInput(true);
            ContentSensorStandInService.show("{\"dialogue\":[{\"txt\":\"" + dialogue + "\",\"isSender\":\"0\"}],"
                    + "\"packageName\":\"com.tencent.mm\",\"dialogType\":\"chat\"}");
        }
        // Installed before the keyboard starts, so the recogniser package, the microphone feature
        // and RECORD_AUDIO are all in place from the first start of input.
        installSpeechSuite();
        // An absent field property gives text, and any unknown name also maps to plain text in
        // inputType.
        ImeHost host = ImeHost.start(inputType(System.getProperty("field", "text")));
        GrsRouteHelper.getInstance().pullRoute();
        System.out.println("keyboard: " + host.ime.getKeyboardSwitcher().getCurrentMode());
        // chatRead is true at once when there is no dialogue. Otherwise it turns true the first
        // time the keyboard is in pinyin mode, whether now or after a later key, so the field is
        // tapped again only once.
        boolean chatRead = dialogue.isEmpty() || tapFieldOnPinyin(host);
        // The property is trimmed and split on runs of whitespace; an empty property yields a
        // single empty token, which the check below skips.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            // Both snapshots are taken before the key, so a word touch that leaves the text
            // unchanged can wait for the bar to differ from this one.
            List<String> bar = host.candidates();
            String text = host.text();
            // Numbers in tokens are 1-based: word2 touches index 1 and spell1 index 0. pick:ITEM
            // passes ITEM on, and holdX holds codeOf("X") with 1200. Any other token, including
            // one such as wordy that fails the digit pattern, is looked up as a plain key.
            boolean touched = key.matches("word\\d+") ? host.touchWord(Integer.parseInt(key.substring(4)) - 1)
                    : key.matches("spell\\d+") ? host.touchSpelling(Integer.parseInt(key.substring(5)) - 1)
                    : key.startsWith("pick:") ? host.pickFromSwitchBubble(key.substring(5))
                    : key.startsWith("hold") ? host.hold(ImeHost.codeOf(key.substring(4)), 1200)
                    : host.touch(ImeHost.codeOf(key));
            if (touched && key.startsWith("word") && text.equals(host.text())) {
                // a touched query word is not typed: its answers come to the bar once the server has given them
                host.awaitChange(bar);
            }
            // Short-circuit: once chatRead is true, tapFieldOnPinyin is not called again for later
            // keys.
            chatRead = chatRead || tapFieldOnPinyin(host);
            System.out.println((touched ? "key " : "no such key ") + key + " | text: [" + host.text()
                    + "] composing: [" + host.composing() + "] candidates: " + host.candidates()
                    + (host.spellings().isEmpty() ? "" : " spellings: " + host.spellings()));
        }
        String say = System.getProperty("say", "");
        if (!say.isEmpty()) {
            // the speech stand-in hears the words, as the microphone would while voice input listens
            SpeechServiceUtil.hear(say);
            // Runs 1500 ms of main-looper time, so the recognised words can reach the field before
            // the text is printed.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            System.out.println("said " + say + " | text: [" + host.text() + "]");
        }
        String png = System.getProperty("png", "");
        // The snapshot is taken last, so it shows the state after all keys and any speech.
        if (!png.isEmpty()) {
            host.savePng(png);
            System.out.println("saved " + png);
        }
    }

    /** The chat is read on the pinyin keyboard: the program binds the ContentSensor app as that keyboard first comes
     * up and reads the chat on a later start of the input, so once it is up the user taps the field again. */
    private static boolean tapFieldOnPinyin(ImeHost host) {
        // Returns false outside pinyin mode, so the caller tries again after the next key.
        if (!host.ime.getKeyboardSwitcher().isPinyinMode()) {
            return false;
        }
        host.startInputViewAgain();
        return true;
    }

    private static void bindService(String action, String pkg, Class<? extends Service> service) {
        // The shadow matches a later bind by this intent, so the app's intent must carry the same
        // action and package.
        Intent bind = new Intent(action).setPackage(pkg);
        // registered before the service starts, which runs the main looper: a bind the app made at its start finds it
        ServiceController<? extends Service> controller = Robolectric.buildService(service);
        // onBind is called here on the built service with the bind intent, and the binder it
        // returns is what the app receives when it binds a matching intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(pkg, service.getName()), controller.get().onBind(bind));
        controller.create();
    }

    /** The recogniser app (the speech stand-in) is installed, the phone has a microphone and recording is allowed. */
    private static void installSpeechSuite() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo suite = new PackageInfo();
        suite.packageName = "com.iflytek.speechsuite";
        suite.applicationInfo = new ApplicationInfo();
        suite.applicationInfo.packageName = suite.packageName;
        suite.applicationInfo.enabled = true;
        Shadows.shadowOf(app.getPackageManager()).installPackage(suite);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Maps the field name to an InputType value; the three text variations are OR-ed onto
     * TYPE_CLASS_TEXT, and a misspelt name silently gives plain text.
     */
    private static int inputType(String field) {
        switch (field) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "url": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    private static void showActivity(String name) throws Exception {
        // A name without a dot is taken as a simple class name in the app's activity package, so
        // SmartSettingActivity resolves there, while a dotted name is used as given. asSubclass
        // throws ClassCastException if the class is not an Activity.
        Class<?> cls = Class.forName(name.contains(".") ? name
                : "com.huawei.inputmethod.intelligent.activity." + name);
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        // Runs work posted during create, start and resume before the texts are read.
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + cls.getSimpleName() + " title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView, buttons included, in
     * child order. A view that is not VISIBLE returns before its children, so a hidden parent
     * hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
