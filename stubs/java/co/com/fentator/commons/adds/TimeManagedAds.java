// Stand-in for the ad network (not served here): it shows no ad. It keeps only whether an
// interstitial may be asked for, which the app allows again on each song change and each ask
// uses up.
package co.com.fentator.commons.adds;

import android.content.Context;

/**
 * The app-wide side of the ads: set up once, and the permission for the next interstitial.
 */
public class TimeManagedAds {

    private static boolean initialized;
    private static boolean interstitialAllowed;

    public static void initAdds(Context context) {
        initialized = true;
        interstitialAllowed = false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The next interstitial may be asked for.
     */
    public static void allowShowingInterstitial() {
        interstitialAllowed = true;
    }

    public static boolean isInterstitialAllowed() {
        return interstitialAllowed;
    }

    /**
     * Uses up the permission; true if there was one.
     */
    static boolean takeInterstitialAllowance() {
        boolean allowed = interstitialAllowed;
        interstitialAllowed = false;
        return allowed;
    }
}
