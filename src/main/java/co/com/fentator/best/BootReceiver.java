/*
 * Logs the boot broadcast and calls UAMPApplication.getMusicProvider, which creates the shared
 * music provider if it does not exist yet.
 */
package co.com.fentator.best;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.com.fentator.commons.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("BootReceiver", "Boot broadcast received.");
        UAMPApplication.getMusicProvider(context);
    }
}
