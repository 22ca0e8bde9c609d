/*
 * Shows short toasts at most once every two seconds, using a timestamp shared by all callers. A
 * toast requested within 2000 ms of the last one shown is dropped, not queued.
 */
package co.com.fentator.lyrics.toolbar;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static long lastToastTime;

    public static void showStringResource(Context context, int id, Object... args) {
        showToast(context, String.format(context.getResources().getString(id), args));
    }

    public static void showToast(Context context, String text) {
        long now = System.currentTimeMillis();
        if (lastToastTime + 2000 < now) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            lastToastTime = now;
        }
    }
}
