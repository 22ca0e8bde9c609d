/*
 * Shows six switches, each checked from PlayerSettings when the screen is created, and on each
 * toggle stores the new boolean under that switch's key.
 */
package co.com.fentator.best.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import co.com.fentator.best.R;
import co.com.fentator.lyrics2.PlayerSettings;

/**
 * The settings screen: one switch for each setting that PlayerSettings reads. A switch shows the
 * value PlayerSettings gives (its default until changed) and writes its key to the default shared
 * preferences, which PlayerSettings reads.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Each key is the name a switch's boolean is stored under, paired with one switch id by a bind
     * call in onCreate.
     */
    static final String KEY_KEEP_SCREEN_ON = "setting.keep.screen.on";
    static final String KEY_AUTO_DOWNLOAD = "setting.auto.download.on";
    static final String KEY_AUTO_SAVE = "setting.auto.save.on";
    static final String KEY_AUTO_SHOW_WINDOW = "auto.show.component";
    static final String KEY_BACKGROUND_IMAGE = "background.image.enabled";
    static final String KEY_DARK_SHADOW = "dark.shadow.enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Values are read once here, so a change made elsewhere while the screen is open is not
        // shown until it is created again.
        PlayerSettings settings = PlayerSettings.getInstance();
        bind(R.id.setting_keep_screen_on, KEY_KEEP_SCREEN_ON, settings.isKeepScreenOn());
        bind(R.id.setting_auto_download, KEY_AUTO_DOWNLOAD, settings.isAutoDownloadOn());
        bind(R.id.setting_auto_save, KEY_AUTO_SAVE, settings.isAutoSaveOn());
        bind(R.id.setting_auto_show_window, KEY_AUTO_SHOW_WINDOW, settings.isAutoShowComponent());
        bind(R.id.setting_background_image, KEY_BACKGROUND_IMAGE, settings.isBackgroundImageEnabled());
        bind(R.id.setting_dark_shadow, KEY_DARK_SHADOW, settings.isDarkShadowEnabled());
    }

    /**
     * The id must name a Switch in activity_settings; a missing one gives null and setChecked then
     * throws.
     */
    private void bind(int switchId, final String key, boolean value) {
        Switch view = findViewById(switchId);
        // Checked before the listener is set, so the starting value is not written back as a
        // change.
        view.setChecked(value);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                // apply updates the preferences in memory at once and saves to disk in the
                // background, without reporting failure.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
