package co.com.fentator.best.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.com.fentator.best.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.music.MusicProvider;

/**
 * Base of the app's screens: the toolbar, the options menu that every screen shares (each screen
 * shows the items it uses) and the permission to read the device's audio, which is asked for
 * whenever it is missing.
 */
public abstract class BaseMediaActivity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeLogTag(BaseMediaActivity.class);

    /**
     * Request code of the audio permission; the same number PermissionUtils gives that permission.
     */
    static final int AUDIO_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing of the library is read without the permission, so it is asked for here.
        if (!PermissionUtils.isGranted(this, AUDIO_PERMISSION)) {
            LogUtils.debug(TAG, "Asking for the audio permission");
            ActivityCompat.requestPermissions(this, new String[]{audioPermission()}, AUDIO_PERMISSION);
        }
    }

    /**
     * Makes the layout's Toolbar (id toolbar) the action bar. A window that already has an action
     * bar from its theme keeps it and the layout's Toolbar is hidden; without a Toolbar the theme's
     * action bar serves as it is. A screen that wants its Toolbar calls
     * supportRequestWindowFeature(Window.FEATURE_NO_TITLE) before setContentView.
     */
    protected void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles action_settings, which opens the settings screen. Other items are left to the
     * screen (false is returned for them).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AUDIO_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Once granted, the library is read, and the screen hears when it is there (the
            // provider calls back on the main thread).
            UAMPApplication.getMusicProvider(this).retrieveMedia(new MusicProvider.RetrieveCallback() {
                @Override
                public void onMediaRetrieved(boolean success) {
                    onMediaLibraryLoaded();
                }
            });
        }
    }

    /**
     * Called once the library has been read after the audio permission was granted. Screens that
     * list the library reload here.
     */
    protected void onMediaLibraryLoaded() {
    }

    /**
     * The Android permission behind PermissionUtils code 1: the device's audio files.
     */
    private static String audioPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
