package co.com.fentator.best.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.music.MusicProvider;

/**
 * The launcher screen. It connects to MusicService and shows the library through a BrowseFragment
 * for each level: a browsable item opens the next level (back returns), a playable one is played
 * and the full-screen player opens. The search item filters the list shown; the add and remove
 * items show in selection mode and act on the selected rows.
 */
public class NowPlayingActivity extends BaseMediaActivity implements BrowseFragment.BrowseListener {

    private static final String TAG = LogUtils.makeLogTag(NowPlayingActivity.class);
    private static final String FRAGMENT_TAG = "uamp_list_container";
    static final String EXTRA_CURRENT_MEDIA_DESCRIPTION = "co.com.fentator.best.CURRENT_MEDIA_DESCRIPTION";
    /**
     * Media ids of the playlists category, and of each playlist and its songs, start with it.
     */
    private static final String PLAYLISTS_CATEGORY = "android.media.metadata.PLAY_LIST";

    private MediaBrowserCompat mediaBrowser;
    private boolean selectionMode;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    LogUtils.debug(TAG, "onConnected");
                    try {
                        connectToSession(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        LogUtils.error(TAG, "could not connect media controller", e);
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's Toolbar is this screen's action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_now_playing);
        initializeToolbar();

        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The list shown is a new one, not in selection mode.
                onSelectionModeChanged(false);
            }
        });
        if (savedInstanceState == null) {
            navigateToBrowser(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaBrowser.connect();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous browse level before it leaves the screen.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaBrowser.disconnect();
    }

    private void connectToSession(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaController);
        BrowseFragment fragment = getBrowseFragment();
        if (fragment != null) {
            fragment.onConnected();
        }
    }

    /**
     * Shows the list of the given media id; null shows the root. Every level below the root goes
     * on the back stack.
     */
    private void navigateToBrowser(String mediaId) {
        BrowseFragment fragment = new BrowseFragment();
        fragment.setMediaId(mediaId);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, FRAGMENT_TAG);
        if (mediaId != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private BrowseFragment getBrowseFragment() {
        return (BrowseFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    protected void onMediaLibraryLoaded() {
        // The library is readable now, so the list asks for its items again.
        reloadList();
    }

    @Override
    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }

    @Override
    public void onItemClicked(MediaBrowserCompat.MediaItem item, int position) {
        LogUtils.debug(TAG, "onItemClicked, mediaId=", item.getMediaId());
        if (item.isBrowsable()) {
            navigateToBrowser(item.getMediaId());
        } else if (item.isPlayable()) {
            MediaControllerCompat.getMediaController(this).getTransportControls()
                    .playFromMediaId(item.getMediaId(), null);
            Intent intent = new Intent(this, FullScreenPlayerActivity.class);
            intent.putExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION, item.getDescription());
            startActivity(intent);
        }
    }

    /**
     * The root list has no subtitle: its id is no title.
     */
    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (subtitle != null && subtitle.toString().equals(mediaBrowser.getRoot())) {
            subtitle = null;
        }
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * The fragment has asked the provider to read the library again. Reads run one at a time, so
     * a read asked for now ends after that one: then the list asks for its items again, and its
     * spinner stops when they arrive.
     */
    @Override
    public void onRefreshRequested() {
        UAMPApplication.getMusicProvider(this).refresh(new MusicProvider.RetrieveCallback() {
            @Override
            public void onMediaRetrieved(boolean success) {
                reloadList();
            }
        });
    }

    private void reloadList() {
        BrowseFragment fragment = getBrowseFragment();
        if (fragment != null && mediaBrowser.isConnected()) {
            fragment.onConnected();
        }
    }

    @Override
    public void onContentLoaded() {
    }

    @Override
    public void onSelectionModeChanged(boolean selectionStarted) {
        selectionMode = selectionStarted;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Rating and the player's items belong to the player screen.
        menu.findItem(R.id.action_rate_me).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        return true;
    }

    private void filter(String text) {
        BrowseFragment fragment = getBrowseFragment();
        if (fragment != null) {
            fragment.filter(text);
        }
    }

    /**
     * Add shows in selection mode; remove shows in selection mode inside the playlists category
     * (removing songs from a playlist, or whole playlists).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        BrowseFragment fragment = getBrowseFragment();
        String mediaId = fragment == null ? null : fragment.getMediaId();
        boolean inPlaylists = mediaId != null && mediaId.startsWith(PLAYLISTS_CATEGORY);
        menu.findItem(R.id.action_add).setVisible(selectionMode);
        menu.findItem(R.id.action_remove).setVisible(selectionMode && inPlaylists);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        BrowseFragment fragment = getBrowseFragment();
        if (item.getItemId() == R.id.action_add && fragment != null) {
            // The fragment leaves selection mode once the dialog is open.
            fragment.addSelectedToPlaylist();
            return true;
        }
        if (item.getItemId() == R.id.action_remove && fragment != null) {
            fragment.removeSelectedFromPlaylist();
            fragment.setSelectionMode(false);
            return true;
        }
        return false;
    }
}
