/*
 * Plays key-press feedback: a vibration whose length and strength come from Settings, and a sound
 * chosen by key code that plays only when sound is on and the ringer is in normal mode. The audio
 * and vibrator services are fetched once on first use of the class and fetched again by the ensure
 * helpers while still null. Ordinary keys play the application's SoundPool sound, while space,
 * delete and return use platform sound effects.
 */
package com.huawei.inputmethod.intelligent.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;

/**
 * Key click effect util.
 */
public class KeyClickEffectUtil {
    private static AudioManager audioManager;

    private static Vibrator vibrator;

    static {
        // Runs on first use of the class, so ChocolateApp.getInstance() must already return the
        // application; a null service is retried later.
        audioManager = (AudioManager) ChocolateApp.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) ChocolateApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private KeyClickEffectUtil() {
    }

    /**
     * The method <code>vibrateByPref</code> preview vibrateByPref effect according to preferences.
     */
    public static void vibrateByPref() {
        // The timing from Settings also acts as the switch: vibrate returns at once for zero or
        // negative values.
        vibrate(Settings.getInstance().getVibratorEffectTiming());
    }

    /**
     * The method <code>playKeyFeedback</code> to play feedback of key click such as sound and
     * vibrator.
     *
     * @param primaryCode code of the clicked key
     */
    public static void playKeyFeedback(int primaryCode) {
        vibrateByPref();
        playSound(primaryCode);
    }

    public static void performLongPressEffect() {
        vibrateByPref();
    }

    /**
     * Feedback of a selection change inside a key bubble: the standard key click.
     */
    public static void playKeyClickEffect() {
        // Code 0 falls to the default case, giving the standard pool sound plus the preference
        // vibration.
        playKeyFeedback(0);
    }

    private static void playSound(int primaryCode) {
        // ensureAudioManager returns true on failure, that is, when the service is still null.
        if (ensureAudioManager()) {
            Logger.logError("KeyClickEffectUtil", "no sAudioManager !");
            return;
        }

        if (!Settings.getInstance().isSoundOn() || isSilentMode()) {
            return;
        }

        if (audioManager != null) {
            int keyMusic;

            float volume = 1.0f;
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

            // Caps loudness: at stream volume 8 the play volume becomes 4/8 = 0.5, while below 4
            // it stays at 1.0.
            if (streamVolume >= 4) {
                volume = 4.0f / streamVolume;
            }
            switch (primaryCode) {
                // 32 and 10 are the space and newline character codes; -5 is mapped to the delete
                // effect.
                case 32:
                    keyMusic = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
                case -5:
                    keyMusic = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 10:
                    keyMusic = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                default:
                    keyMusic = AudioManager.FX_KEYPRESS_STANDARD;
                    break;
            }

            if (keyMusic == AudioManager.FX_KEYPRESS_STANDARD) {
                playPoolSound(volume);
            } else {
                audioManager.playSoundEffect(keyMusic, volume);
            }
        }
    }

    private static boolean ensureVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) ChocolateApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // As with ensureAudioManager, true means the vibrator is unavailable.
        return vibrator == null;
    }

    /**
     * Vibrator.
     *
     * @param timing timing to vibrator.
     */
    public static void vibrate(int timing) {
        if (timing <= 0) {
            return;
        }

        Settings settings = Settings.getInstance();
        if (ensureVibrator()) {
            Logger.logError("KeyClickEffectUtil", "no sVibrator !");
            return;
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            int amplitude = settings.getVibratorEffectAmplitude();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The amplitude from Settings is passed unchanged on Android O and later; older
                // releases take only the duration.
                vibrator.vibrate(VibrationEffect.createOneShot(timing, amplitude));
            } else {
                vibrator.vibrate(timing);
            }
        }
    }

    private static boolean ensureAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) ChocolateApp.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager == null;
    }

    private static boolean isSilentMode() {
        if (ensureAudioManager()) {
            Logger.logError("KeyClickEffectUtil", "no audioManager !");
            return true;
        }

        // Vibrate and silent ringer modes both count as silent, and so does a missing
        // AudioManager.
        return audioManager != null && (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
    }

    private static void playPoolSound(float volume) {
        SoundPool soundPool = ChocolateApp.getInstance().getSoundPool();
        if (soundPool != null) {
            // Same volume on both channels, priority 0, no looping, normal rate 1.0.
            soundPool.play(ChocolateApp.getInstance().getKeypressSoundId(), volume, volume, 0, 0, 1.0f);
        }
    }
}
