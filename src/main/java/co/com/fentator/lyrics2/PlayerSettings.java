/*
 * Gives the app one shared object over stored preferences. init must run once with a context
 * before getInstance returns non-null. It keeps the playing song and list, per-list scroll
 * positions, the last playback time and its timestamp, the lyrics scale, shuffle and the download
 * allowance. Getters read the preferences directly, with a default per key. Setters write through
 * the superclass's setCfg methods.
 */
package co.com.fentator.lyrics2;

import android.content.Context;

import co.com.fentator.commons.util.PreferencesHelper;

public class PlayerSettings extends PreferencesHelper {

    private static PlayerSettings instance;

    private PlayerSettings(Context context) {
        super(context);
    }

    /**
     * Only the first call creates the instance; later contexts are ignored.
     */
    public static void init(Context context) {
        if (PlayerSettings.instance == null) {
            PlayerSettings.instance = new PlayerSettings(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static PlayerSettings getInstance() {
        return instance;
    }

    public void setPlayingSong(String id) {
        setCfgString("playingSong", id);
    }

    public String getPlayingSong() {
        return prefs.getString("playingSong", null);
    }

    public void setPlayingList(String list) {
        setCfgString("playingList", list);
    }

    public String getPlayingList() {
        return prefs.getString("playingList", null);
    }

    /**
     * The key includes the list name, so each list keeps its own position. The getter returns 0
     * for a list never stored.
     */
    public void setListScroll(String list, int position) {
        setCfgInt("list.scroll." + list, position);
    }

    public int getListScroll(String list) {
        return prefs.getInt("list.scroll." + list, 0);
    }

    public boolean isKeepScreenOn() {
        return prefs.getBoolean("setting.keep.screen.on", true);
    }

    public boolean isAutoDownloadOn() {
        return prefs.getBoolean("setting.auto.download.on", true);
    }

    public boolean isAutoSaveOn() {
        return prefs.getBoolean("setting.auto.save.on", false);
    }

    public void setLastPlayingTime(float value) {
        setCfgFloat("player.lastPlayingTime", value);
    }

    public void setLastPlayingTimeDate(long value) {
        setCfgLong("player.lastPlayingTimeDate", value);
    }

    /**
     * Defaults to 1 until a pinch ends in LyricsPainter, which stores values between 0.5 and 2.5.
     */
    public float getScaleFactor() {
        return prefs.getFloat("scaleFactor", 1f);
    }

    public void setScaleFactor(float scale) {
        setCfgFloat("scaleFactor", scale);
    }

    public boolean isShuffle() {
        return prefs.getBoolean("shuffle", false);
    }

    public void setShuffle(boolean shuffle) {
        setCfgBool("shuffle", shuffle);
    }

    /**
     * Until a value is stored, this falls back to getDefaultDownloads, which is 10.
     */
    public int getAvailableDownloads() {
        return prefs.getInt("available.downloads", getDefaultDownloads());
    }

    public void setAvailableDownloads(int availableDownloads) {
        setCfgInt("available.downloads", availableDownloads);
    }

    public boolean isAutoShowComponent() {
        return prefs.getBoolean("auto.show.component", true);
    }

    public boolean isBackgroundImageEnabled() {
        return prefs.getBoolean("background.image.enabled", true);
    }

    public boolean isDarkShadowEnabled() {
        return prefs.getBoolean("dark.shadow.enabled", false);
    }

    public int getDefaultDownloads() {
        return 10;
    }
}
