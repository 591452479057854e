/*
 * Works out which permissions to ask for, either directly from the intent or from a feature type,
 * and requests only those still missing. It always ends with a result code for the caller.
 * finishWith is the single exit: it may warn that the microphone is busy, then sets the result and
 * finishes. The static helpers start this activity or related pages from any context, which is why
 * they add the new-task flag.
 */
package com.huawei.inputmethod.intelligent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.huawei.inputmethod.intelligent.R;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;
import com.huawei.inputmethod.intelligent.util.PermissionUtils;

/**
 * Asks for the runtime permissions a feature needs and returns RESULT_OK when all are granted.
 * Extras: "request_permissions" (the permissions), or "on_protocol_update" (a feature type) with
 * "on_protocol_agree" (the privacy agreement must be in force); "check_microphone" reports a
 * microphone that another app is using.
 */
public class PermissionsActivity extends Activity {
    /**
     * Request code for the single permission request this activity makes.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Set from the intent in onCreate and read in finishWith, so the busy-microphone check applies
     * to whichever exit path runs.
     */
    private boolean checkMicrophone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra("request_permissions");
        String type = intent.getStringExtra("on_protocol_update");
        checkMicrophone = intent.getBooleanExtra("check_microphone", false);
        // An explicit permission list takes precedence. The feature type is used only when no list
        // was given.
        if (permissions == null && type != null) {
            // When the caller requires the privacy agreement and it is not in force, the activity
            // cancels without asking for anything.
            if (intent.getBooleanExtra("on_protocol_agree", false)
                    && !ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
                finishWith(Activity.RESULT_CANCELED);
                return;
            }
            permissions = PermissionUtils.getPermissionsByType(type);
        }
        String[] missing = PermissionUtils.getMissingPermissions(permissions);
        // If nothing is missing, the caller gets RESULT_OK at once and no system dialog appears.
        if (missing.length == 0) {
            finishWith(Activity.RESULT_OK);
        } else if (savedInstanceState == null) {
            requestPermissions(missing, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        // Any denied entry makes the result RESULT_CANCELED. For example, grants [GRANTED, DENIED]
        // leave allGranted false.
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finishWith(allGranted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    private void finishWith(int resultCode) {
        // The notice appears only on success and only when the caller asked for the check. A
        // non-empty list of active recording configurations means some app is recording. The
        // result stays RESULT_OK either way.
        if (resultCode == Activity.RESULT_OK && checkMicrophone) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && !audioManager.getActiveRecordingConfigurations().isEmpty()) {
                Toast.makeText(this, R.string.voice_service_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
        setResult(resultCode);
        finish();
    }

    /**
     * Opens the privacy agreement (with the voice input switch) from the keyboard
     */
    public static void startAgreementPage(Context context) {
        Intent intent = new Intent(context, UserProtocolActivity.class);
        intent.putExtra("dialog_type", 2);
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        // EXCLUDE_FROM_RECENTS keeps the page out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Opens the system page of this app's permissions
     */
    public static void startPermissionPage(Context context) {
        // Opens the system app details screen for this package, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks for the microphone and tells when another app records with it
     */
    public static void startMicrophoneOccupiedCheck(Context context) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        // Passing an explicit list means onCreate skips both the feature-type path and the privacy
        // agreement check.
        intent.putExtra("request_permissions", new String[]{Manifest.permission.RECORD_AUDIO});
        intent.putExtra("check_microphone", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
