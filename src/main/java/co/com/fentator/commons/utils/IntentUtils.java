package co.com.fentator.commons.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.text.style.TextAppearanceSpan;

/**
 * Small helpers around intents, activities and resources.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * The app's string resource of that name.
     *
     * @throws Resources.NotFoundException when the app has no such string
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());

        if (id == 0) {
            throw new Resources.NotFoundException("No string named " + name);
        }

        return context.getString(id);
    }

    /**
     * Makes the volume keys change the music volume while the activity is in front.
     */
    public static void prepareActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * A span with the text appearance of the given style.
     */
    public static TextAppearanceSpan getTextStyle(Context context, int styleRes) {
        return new TextAppearanceSpan(context, styleRes);
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app answers.
     */
    public static void openAppInStore(Context context, String packageName) {
        try {
            context.startActivity(viewIntent(context, "market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    public static void startService(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
