package com.huawei.inputmethod.intelligent.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.inputmethod.intelligent.ChocolateApp;
import com.huawei.inputmethod.intelligent.activity.PermissionsActivity;
import com.huawei.inputmethod.intelligent.model.storage.prefs.ProtocolPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission util
 *
 */

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";


    private PermissionUtils(){
        // the function is empty
    }

    /**
     *  Determine if all permissions and agreements have been agreed.
     * @param scene It is used to determine whether to jump to privacy or permission application according to the scene.
     * @return true: A right to no agreement and need to apply again; false:
     * Authorization has been agreed and no further application is required.
     */

    public static boolean shouldRequestPermission(String scene) {
        // A null scene is treated as still needing a request, so callers fall through to the
        // request flow.
        if (scene == null) {
            Logger.logInfo(TAG, "shouldRequestProtocolOrPermission type is null.");
            return true;
        }
        // Before the privacy protocol is agreed, the request is always needed regardless of
        // granted permissions.
        if (ProtocolPref.getInstance().isPrivacyProtocolAgreed()) {
            return !hasAllPermissions(scene);
        } else {
            return true;
        }
    }

    /**
     * Open the application permission request screen according to the function you choose
     *
     * @param activity Activity of trigger privacy agreement page
     * @param type     privacy or permission application
     * @param requestCode
     */
    public static void  requestPermissionsForType(Activity activity,String type,int requestCode) {
        // Only the "all" type starts the page with the agreement flag set; every other type passes
        // false.
        startPermissionActivityForResult(activity,requestCode, TextUtils.equals("all", type),type);

    }

    /**
     * Get the application features which the privacy bar needs to apply
     * @param featureType function application
     * @return List<String> the list of permission group
     */
    public static String[] getFeaturePermissions(String featureType) {
        if (featureType == null) {
            return new String[0];
        }
        switch (featureType) {
            case "queryDelicacy":
            case "queryWeather":
                return new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            default:
                return new String[0];
        }
    }

    /**
     * Get the request contact contact permission
     */
    private static String[] getContactsPermissions() {
        return new String[]{
                Manifest.permission.READ_CONTACTS
        };
    }

    /**
     * Get the message permission needed to request the short message
     */
    private static String[] getSmsPermissions() {
        return new String[]{
                Manifest.permission.READ_SMS
        };
    }

    /**
     * Get the permissions needed to intelligently recognize contact information
     */
    private static String[] getContactsAndLocationPermissions() {
        return new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR
        };
    }

    /**
     * The collection of all permissions needed to get the application boot request
     * Including: recognize contacts, short messages, calendar permissions, etc.
     */
    private static String[] getAllPermissions() {
        // The trailing comma after the last element is legal in a Java array initializer and adds
        // no element.
        return new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_SECURE_SETTINGS,
                Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
    }


    /**
     * Return to an empty permission requirement if it is not on the list of type of type application permission
     * @param type function application
     * @return the list of permission group which application needs
     */
    public static String[] getPermissionsByType(String type) {

        // Switching on a null type throws NullPointerException; unknown types yield an empty
        // array, so hasAllPermissions reports true for them.
        switch (type) {
            case "all":
                return getAllPermissions();
            case "smart_candidate":
                return getContactsAndLocationPermissions();
            case "contacts_dict":
                return getContactsPermissions();
            case "verify_code":
                return getSmsPermissions();
            default:
                return new String[0];
        }
    }

    /**
     * Ask for the microphone from the keyboard.
     */
    public static void requestAudioPermission(Context context) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra("request_permissions", new String[]{Manifest.permission.RECORD_AUDIO});
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Open the privacy agreement page.
     */
    public static void startAgreementPage(Context context) {
        PermissionsActivity.startAgreementPage(context);
    }

    /**
     * Open the permission management page.
     */
    public static void startPermissionPage(Context context) {
        PermissionsActivity.startPermissionPage(context);
    }

    /**
     * Open the "mic occupy check" page.
     */
    public static void startMicrophoneOccupiedCheck(Context context) {
        PermissionsActivity.startMicrophoneOccupiedCheck(context);
    }

    /**
     * Requesting authorization for the dynamic application functions
     *
     * @param context The wizard is used to launch the privacy/permission application interface.
     * @param permissions the list of request permission
     */
    public static void requestPermissions(Context context, String[] permissions) {
        if (context == null) {
            Logger.logInfo(TAG, "requestPermissions context is null.");
            return;
        }
        Intent intent = new Intent(context, PermissionsActivity.class);
        // The page reads the permission list from the "request_permissions" extra; a null array is
        // passed through as is.
        intent.putExtra("request_permissions", permissions);
        // Kept out of recents so the permission screen cannot be resumed by itself from the task
        // switcher.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Starting from a non-activity context (the caller passes the application) needs
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Open the privacy agreement / permission page with the agreement flag set.
     * @param type function application
     * @param activity The wizard is used to launch the privacy/permission application interface.
     */
    public static void requestProtocolAgreement(Activity activity, String type) {
        // Request code 100 identifies the agreement result in the calling activity's
        // onActivityResult.
        startPermissionActivityForResult(activity, 100, true, type);

    }

    /**
     * Judge whether all permissions
     *
     * @param type function application
     * @return TRUE: the permission was applied, false: the permission was not applied
     */
    public static boolean hasAllPermissions(String type) {
        // Example: for "verify_code" with READ_SMS granted, the missing list is empty and the
        // result is true.
        String[] missingPermissions = getMissingPermissions(getPermissionsByType(type));
        return (missingPermissions.length == 0);
    }

    /**
     * Returns the permissions from permissionsToCheckAgainst that are not granted.
     *
     * @param permissionsToCheckAgainst the list of permissions which need to be checked
     * @return the list of permissions that are not granted
     */

    public static String[] getMissingPermissions(String[] permissionsToCheckAgainst) {
        if (permissionsToCheckAgainst == null || permissionsToCheckAgainst.length == 0) {
            return new String[0];
        }
        // Input order is kept in the result, so callers see missing permissions in the same order
        // they passed them.
        List<String> missingPermissions = new ArrayList<>(permissionsToCheckAgainst.length);
        for (String permission : permissionsToCheckAgainst) {
            // Checks against the application context, so results reflect the app's grants and not
            // a specific activity's.
            if (ChocolateApp.getInstance().checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return ( Tools.isEmptyList(missingPermissions) ? new String[0] : missingPermissions.toArray(
                new String[missingPermissions.size()]));
    }

    /**
     *
     * @param activity The wizard is used to launch the privacy/permission application interface.
     * @param requestCode call back id
     * @param isPrivacyAgreed Whether to confirm the interaction
     * @param type function application
     */
    private static void startPermissionActivityForResult(Activity activity,int requestCode, boolean isPrivacyAgreed, String type) {
        if (activity == null) {
            Logger.logError(TAG, "startActivityForResult context is null.");
            return;
        }
        Intent intent = new Intent(activity, PermissionsActivity.class);
        // The type travels under "on_protocol_update" and the flag under "on_protocol_agree";
        // PermissionsActivity reads these keys.
        intent.putExtra("on_protocol_update", type);
        intent.putExtra("on_protocol_agree", isPrivacyAgreed);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
    }

}
