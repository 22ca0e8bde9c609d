package co.com.fentator.best;

import android.content.Context;
import android.os.Process;

/**
 * Decides which clients may browse the music library: this app itself and the system.
 * Other callers get the empty root from MusicService.onGetRoot.
 */
public class CallerValidator {

    private final String ownPackage;

    public CallerValidator(Context context) {
        ownPackage = context.getPackageName();
    }

    public boolean isCallerAllowed(Context context, String clientPackageName, int clientUid) {
        if (clientUid == Process.myUid() || ownPackage.equals(clientPackageName)) {
            return true;
        }
        return clientUid == Process.SYSTEM_UID;
    }
}
