/*
 * Offers the user a rating dialog whose positive button sends the activity's own package name to
 * IntentUtils.openAppInStore.
 */
package co.com.fentator.commons.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.com.fentator.commons.R;

/**
 * Asks the user to rate the app.
 */
public class RateUtils {

    /**
     * Private, so the class is only used through its static method and never instantiated.
     */
    private RateUtils() {
    }

    /**
     * "Rate" opens the app's store page; "Later" only closes the dialog.
     */
    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener captures the final activity, so the package name is read
                        // only when the button is clicked.
                        IntentUtils.openAppInStore(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, null)
                .show();
    }
}
