package co.com.fentator.commons.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Whether the user has granted a permission the app asks for, by code: 0 is drawing over other
 * apps (the floating lyrics window), 1 is reading the device's audio.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * False for any other code.
     */
    public static boolean isGranted(Context context, int code) {
        switch (code) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return Settings.canDrawOverlays(context);
                }
                return ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)
                        == PackageManager.PERMISSION_GRANTED;
            case 1:
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_AUDIO
                        : Manifest.permission.READ_EXTERNAL_STORAGE;
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            default:
                return false;
        }
    }
}
