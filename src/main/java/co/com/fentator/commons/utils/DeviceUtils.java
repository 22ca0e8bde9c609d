package co.com.fentator.commons.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import co.com.fentator.commons.permissions.PermissionUtils;

/**
 * What this device can do.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The floating lyrics window needs the permission to draw over other apps (code 0).
     */
    public static boolean isWindowModeUnavailable(Context context) {
        return !PermissionUtils.isGranted(context, 0);
    }

    /**
     * A TV is itself the screen music is cast to, so it does not cast.
     */
    public static boolean isCastUnsupported(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
