/*
 * Sets up and holds the process-wide application object for the input method: onCreate applies a
 * theme, overrides the display density, records the screen size, then starts the typing engines,
 * language, sound and typeface state, networking, background receivers, config and components in a
 * fixed order. getResources is overridden so every caller sees a font scale of 1 while the user's
 * real scale is kept, and getScaledResources builds separate Resources carrying that real scale.
 * onConfigurationChanged refreshes font scale, language and density, and onTerminate releases
 * engines, observers and services. Other components reach the shared state through the static
 * getInstance and the getters.
 */
package com.huawei.inputmethod.intelligent;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.hiaction.httpclient.openapi.HttpClient;
import com.huawei.inputmethod.intelligent.model.background.BackgroundMgr;
import com.huawei.inputmethod.intelligent.model.candidate.DefaultCandidateMgr;
import com.huawei.inputmethod.intelligent.model.candidate.smartreply.SmartReplyModel;
import com.huawei.inputmethod.intelligent.model.out.clipboard.ClipBoardWrapper;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.ContentSensorWrapper;
import com.huawei.inputmethod.intelligent.model.out.imagine.ImagineEngine;
import com.huawei.inputmethod.intelligent.model.out.imagine.VocabularyEngine;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocationManager;
import com.huawei.inputmethod.intelligent.model.out.nlu.NluWrapper;
import com.huawei.inputmethod.intelligent.model.out.sms.SmsReceivedObserver;
import com.huawei.inputmethod.intelligent.model.out.unionresource.ConfigManager;
import com.huawei.inputmethod.intelligent.model.out.unionresource.loader.GrsRouteHelper;
import com.huawei.inputmethod.intelligent.model.storage.prefs.MiscPref;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.model.touch.TouchModel;
import com.huawei.inputmethod.intelligent.report.HwReportManager;
import com.huawei.inputmethod.intelligent.ui.theme.ThemeManager;
import com.huawei.inputmethod.intelligent.util.EmojiUtil;
import com.huawei.inputmethod.intelligent.util.Logger;
import com.huawei.inputmethod.intelligent.util.NumberUtil;
import com.huawei.inputmethod.intelligent.util.SystemPropertiesUtil;
import com.huawei.inputmethod.intelligent.util.TypefaceManager;
import com.huawei.inputmethod.intelligent.util.UserProtocolDialogUtil;
import com.huawei.lm.ime.ImeInitManager;

import java.io.File;

public class ChocolateApp extends Application {
    /**
     * Captured by the first getResources call (guarded by firstFontScale) and replaced on every
     * configuration change; getScaledResources compares against it.
     */
    private float originalFontScale;
    /**
     * Assigned in onCreate after initDensity, so getInstance and getContext return null until
     * then.
     */
    private static ChocolateApp instance;
    private ImeInitManager imeInitManager = null;
    private ImagineEngine imagineEngine = null;
    private int keypressSoundId;
    private SoundPool soundPool;
    private int defaultDpi;
    private String language;
    private TypefaceManager typefaceManager;
    private UserProtocolDialogUtil userProtocolDialogUtil;
    private int keyboardHeight;
    private Resources scaledResources;
    /**
     * Keyboard style read from Settings in initLanguage; setSettingValue can later replace it
     * without persisting it.
     */
    private int settingValue;
    private int candidateMode = 0;
    private boolean ready = false;
    private ContentObserver smsObserver;
    private boolean firstFontScale = true;

    /**
     * 返回当前Application实例
     *
     * @return instance
     */
    public static ChocolateApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 保存单例
     *
     * @param instance
     */
    private static void setInstance(ChocolateApp instance) {
        ChocolateApp.instance = instance;
    }

    /**
     * create files dir
     */
    private void createDataDir() {
        // mkdir creates only the last path segment, and the success log is written only when the
        // directory was absent and mkdir returned true.
        File dir = new File(getFilesDir().toString());
        if (!dir.exists()) {
            if (dir.mkdir()) {
                Logger.debug("ChocolateApp", "onCreate(),dir create success");
            }
        }

    }

    /**
     * Every call forces fontScale to 1 and pushes it into the shared Resources, so keyboard text
     * and layouts ignore the system font size. For example, a user scale of 1.3 is stored in
     * originalFontScale while the returned resources report 1.0. Because applyTheme calls this
     * before super.onCreate, the first capture happens there.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (firstFontScale) {
            originalFontScale = config.fontScale;
            firstFontScale = false;
        }
        config.fontScale = 1;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public float getOriginalFontScale() {
        return originalFontScale;
    }

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Both fields stay 0 when there is no window manager or display; TouchModel.updateScreenConfig
     * is invoked only after they have been assigned.
     */
    public void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        if (null != windowManager) {
            Display display = windowManager.getDefaultDisplay();
            if (null != display) {
                display.getMetrics(dm);
                mScreenWidth = dm.widthPixels;
                mScreenHeight = dm.heightPixels;
                TouchModel.updateScreenConfig();
            }
        }
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }


    public int getKeypressSoundId() {
        return keypressSoundId;
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    /**
     * Prefers the real_lcd_density property, then lcd_density, each yielding -1 if unset, and
     * scales it by the current shorter side over the physical width. Example: 480 dpi, physical
     * width 1440, current 1080x2340 gives shorter side 1080, ratio 0.75, dpi 360. A -1 value times
     * a positive ratio stays non-positive, so applyDensity then changes nothing.
     */
    private void initDensity() {
        defaultDpi = SystemPropertiesUtil.getInt("ro.sf.real_lcd_density", -1);
        if (defaultDpi <= 0) {
            defaultDpi = SystemPropertiesUtil.getInt("ro.sf.lcd_density", -1);
        }
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Display.Mode mode = display.getMode();
            float nativeWidth = mode.getPhysicalWidth();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // scale the dpi by the shorter side of the current display relative to the physical width
            int curDisplayWidth = width - height < 0 ? width : height;
            // nativeWidth is a float, so this is floating-point division rather than integer
            // truncation to 0.
            float ratio = curDisplayWidth / nativeWidth;
            defaultDpi = (int) (defaultDpi * ratio);
        }
        Logger.info("ChocolateApp", "mDefaultDpi " + defaultDpi);
        applyDensity();
    }

    /**
     * Uses super.getResources so the fontScale override is not run here. density is dpi/160, e.g.
     * 360 gives 2.25, and scaledDensity is set equal so text does not grow with the font setting.
     * Nothing is written when defaultDpi is not positive or already matches.
     */
    private void applyDensity() {
        Resources resources = super.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        if (defaultDpi > 0 && config.densityDpi != defaultDpi) {
            config.densityDpi = defaultDpi;
            displayMetrics.densityDpi = defaultDpi;
            displayMetrics.density = defaultDpi / 160f;
            displayMetrics.scaledDensity = displayMetrics.density;
            resources.updateConfiguration(config, displayMetrics);
            Logger.info("ChocolateApp", "change densityDpi to " + defaultDpi);
        }
    }

    private void applyTheme() {
        // getIdentifier returns 0 when the named style does not exist, in which case the default
        // theme is kept.
        int id = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (id > 0) {
            setTheme(id);
        }
    }

    /**
     * The dictionary version is stored only after both engines have been initialized with the
     * update flag, so if initialization throws, the update is seen again on the next launch.
     * initImeEngine must run before Engine.initOnAppCreate in this sequence.
     */
    private void initEngine() {
        //获取当前Dict版本，并判断是否有更新
        int curDictVersion = ImeInitManager.getmImeInitManager().getDictVersion(this);
        int oldDictVersion = MiscPref.getInstance().getCoreDictVersion();
        boolean hasDictUpdate = curDictVersion != oldDictVersion;
        Logger.debug("ChocolateApp", "curVersion:" + curDictVersion + "oldVersion:" + oldDictVersion);

        initImeEngine(hasDictUpdate);
        Engine.getInstance().initOnAppCreate(this, hasDictUpdate);

        //更新Dict版本
        if (hasDictUpdate) {
            MiscPref.getInstance().setCoreDictVersion(curDictVersion);
        }
        imagineEngine = new ImagineEngine();
    }

    private void registerComponents() {
        // Sms
        registerSmsObserver();
        //Content sensor
        ContentSensorWrapper.bindContentSensor(this);
        // Clipboard
        ClipBoardWrapper.getInstance().init(this);
        DefaultCandidateMgr.getInstance().init();
        ImeLocationManager.getInstance().startLocationThread();
    }

    private void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // Up to 10 sounds may play at once, so rapid key presses can overlap; the legacy system
        // stream ties the volume to system sounds.
        builder.setMaxStreams(10);
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
        builder.setAudioAttributes(attributesBuilder.build());
        soundPool = builder.build();
        // SoundPool.load is asynchronous; the id is returned at once but playback works only after
        // loading finishes. The trailing 1 is the load priority.
        keypressSoundId = soundPool.load(this, R.raw.keypress, 1);
    }

    private void initTypeface() {
        typefaceManager = new TypefaceManager();
        typefaceManager.init();
    }

    /**
     * Emoji data is loaded before the language check. When the current locale language differs
     * from the stored one, a reload flag is set, then the current language is always stored so the
     * next start compares against it. getLastLanguage is dereferenced directly, so it must not
     * return null.
     */
    private void initLanguage() {
        EmojiUtil.loadEmojiData(this);
        language = getResources().getConfiguration().locale.getLanguage();

        settingValue = Settings.getInstance().getKeyboardStyle();
        String lastLanguage = MiscPref.getInstance().getLastLanguage();
        Logger.debug("ChocolateApp", "onCreate() current language " + language + " last language " + lastLanguage);
        if (!lastLanguage.equals(language)) {
            Logger.debug("ChocolateApp", "onCreate() setIsNeedLoadAfterChangeLang true");
            MiscPref.getInstance().setNeedLoadAfterChangeLang(true);
        }
        MiscPref.getInstance().setLastLanguage(language);

        initTypeface();
        initSoundPool();
        userProtocolDialogUtil = new UserProtocolDialogUtil();
    }

    private void registerSmsObserver() {
        Logger.debug("ChocolateApp", "registerSmsReceivedObserver begin");
        // new Handler() binds to the calling thread's looper, so during onCreate observer
        // callbacks arrive on the main thread.
        smsObserver = new SmsReceivedObserver(this, new Handler());
        // true makes changes to URIs beneath the inbox URI notify the observer too.
        getContentResolver().registerContentObserver(SmsReceivedObserver.inboxUri, true, smsObserver);
        Logger.debug("ChocolateApp", "registerSmsReceivedObserver end");
    }

    /**
     * The order matters: the theme is applied before super.onCreate, density is fixed before the
     * singleton is published and screen metrics are read, engines start before language setup, and
     * registerComponents runs last after the HTTP client, route helper, background manager and
     * config manager exist. The elapsed time is logged on exit.
     */
    @Override
    public void onCreate() {
        Logger.debug("ChocolateApp", "enter onCreate");
        applyTheme();
        long time = System.currentTimeMillis();

        super.onCreate();
        initDensity();
        setInstance(this);
        initScreenMetrics();

        Logger.debug("ChocolateApp", "onCreate(), mScreenWidth:" + mScreenWidth);
        initEngine();
        initLanguage();
        createDataDir();
        HttpClient.init(this);
        GrsRouteHelper.getInstance().init(this);
        BackgroundMgr.getInstance().registerReceivers(this);
        BackgroundMgr.getInstance().loadDictionaries();
        ConfigManager.getInstance().init(this);
        // 注册Component
        registerComponents();

        Logger.debug("ChocolateApp", "exit onCreate, cost " + (System.currentTimeMillis() - time));
    }

    @Override
    public void onLowMemory() {
        Logger.debug("ChocolateApp", "System app onLowMemory,this process may be killed.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.debug("ChocolateApp", "System app onTrimMemory: level = " + level);
        super.onTrimMemory(level);
    }

    /**
     * Teardown mirrors startup in reverse: receivers are unregistered first, then the core is
     * closed, engines are destroyed, and finally observers and service singletons are released.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        //解注册广播
        BackgroundMgr.getInstance().unregisterReceivers(this);
        //1.内核退出
        Engine.getInstance().closePinyinIme();

        //2.引擎Destroy
        if (imeInitManager != null) {
            ImeInitManager.clear();
        }
        if (imagineEngine != null) {
            // The save runs before destroyAll so the data is written while the engines still
            // exist.
            ImagineEngine.saveDigitalTree(0);
            ImagineEngine.destroyAll();
        }
        VocabularyEngine.destroyAll();

        //3.注销对象
        if (smsObserver != null) {
            // smsObserver is null if onCreate never reached registerComponents.
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        HttpClient.destroy();

        //NluUtil destroy
        NluWrapper.destroy();

        //4. 解注册ContentSensor Collector
        ContentSensorWrapper.unbindContentSensor(this);

        // 5. ClipBoard destroy
        ClipBoardWrapper.getInstance().destroy();
        ConfigManager.getInstance().release();
        SmartReplyModel.release();
        HwReportManager.getInstance().stopReport();
        ImeLocationManager.getInstance().destroy();
    }

    /**
     * When the singleton is unavailable, the method logs and returns, leaving imeInitManager null,
     * so init is skipped and onTerminate does not clear it.
     */
    private void initImeEngine(boolean updateFlag) {
        long time = System.currentTimeMillis();

        imeInitManager = ImeInitManager.getmImeInitManager();
        if (imeInitManager == null) {
            Logger.error("ChocolateApp", "inputmethod engine init failed!");
            return;
        }
        imeInitManager.init(this, updateFlag);

        Logger.debug("ChocolateApp", "initEngineLatinIme cost " + (System.currentTimeMillis() - time));
    }

    /**
     * @return engine
     */
    public ImagineEngine getImagineEngine() {
        return imagineEngine;
    }

    /**
     * 返回键盘高度
     *
     * @return keyboard height in pixels
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }


    public int getSettingValue() {
        return settingValue;
    }

    public TypefaceManager getTypefaceManager() {
        return typefaceManager;
    }

    public UserProtocolDialogUtil getUserProtocolDialogUtil() {
        return userProtocolDialogUtil;
    }

    /**
     * 设置键盘高度
     *
     * @param newKeyboardHeight keyboard height in pixels
     */
    public void setKeyboardHeight(final int newKeyboardHeight) {
        this.keyboardHeight = newKeyboardHeight;
    }

    /**
     * Lazily builds Resources from a copy of the current configuration with the user's original
     * font scale. It rebuilds when the cached scale no longer equals originalFontScale, e.g. the
     * user moves from 1.0 to 1.3, onConfigurationChanged stores 1.3, and the next call replaces
     * the cached 1.0 instance. The getResources call also triggers the first font scale capture if
     * it has not happened yet.
     */
    public Resources getScaledResources() {
        Resources configResource;
        Resources res = getResources();
        if (null == this.scaledResources) {
            Configuration config = new Configuration(res.getConfiguration());
            configResource = createScaledResources(config);
            this.scaledResources = configResource;
        } else {
            // NumberUtil.isEqual is used for the float comparison instead of ==.
            if (!NumberUtil.isEqual(this.scaledResources.getConfiguration().fontScale, getOriginalFontScale())) {
                // In the rebuild branch the cached instance's own Configuration object is passed
                // on and modified in place rather than copied.
                Configuration config = this.scaledResources.getConfiguration();
                configResource = createScaledResources(config);
                this.scaledResources = configResource;
            }
        }
        return scaledResources;
    }

    /**
     * Writes the original scale into the given configuration itself, then creates a configuration
     * context whose Resources are separate from the application's pinned-scale Resources.
     */
    private Resources createScaledResources(Configuration configuration) {
        Resources resources;
        configuration.fontScale = getOriginalFontScale();
        Context conf = createConfigurationContext(configuration);
        resources = conf.getResources();
        return resources;
    }

    public void setSettingValue(int tempMode) {
        this.settingValue = tempMode;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getCandidateMode() {
        return candidateMode;
    }

    /**
     * 1 for a tablet (smallest width of 600 dp or more), 0 for a phone.
     */
    public int getDeviceType() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    /**
     * The theme is held by the input method service, so it is null while no LatinIME exists.
     */
    public ThemeManager getThemeManager() {
        LatinIME ime = LatinIME.getInstance();
        return ime == null ? null : ime.getThemeManager();
    }

    public void setCandidateMode(int candidateMode) {
        this.candidateMode = candidateMode;
    }

    /**
     * The new font scale is stored before super runs so the next getScaledResources call rebuilds.
     * Language handling repeats the initLanguage check. applyDensity reapplies the dpi from
     * startup without recomputing the ratio, so a rotation keeps the dpi computed in initDensity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        originalFontScale = newConfig.fontScale;
        super.onConfigurationChanged(newConfig);
        language = newConfig.locale.getLanguage();
        String lastLanguage = MiscPref.getInstance().getLastLanguage();
        Logger.debug("ChocolateApp", "current language " + language + "last language " + lastLanguage);
        if (!lastLanguage.equals(language)) {
            MiscPref.getInstance().setNeedLoadAfterChangeLang(true);
        }
        MiscPref.getInstance().setLastLanguage(language);
        applyDensity();
    }
}
