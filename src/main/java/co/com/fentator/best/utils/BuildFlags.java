package co.com.fentator.best.utils;

/**
 * What this build of the app is. This is the free build: it is not premium and not ad-free, and
 * nothing switches that.
 */
public class BuildFlags {

    private static final boolean PREMIUM = false;
    private static final boolean AD_FREE = false;
    private static final boolean TUTORIAL_DISABLED = false;

    private BuildFlags() {
    }

    public static boolean isPremium() {
        return PREMIUM;
    }

    public static boolean isAdFree() {
        return AD_FREE;
    }

    public static boolean isTutorialDisabled() {
        return TUTORIAL_DISABLED;
    }
}
