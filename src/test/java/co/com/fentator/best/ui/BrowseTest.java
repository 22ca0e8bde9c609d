/*
 * Robolectric tests that drive the browse list of NowPlayingActivity over a music library prepared
 * by DeviceSetup, and check the MusicService and MusicProvider behind it. Before each test the
 * singletons are dropped, so every test builds its own device and activity, usually through open,
 * which waits for the six root rows. The helpers read rows by asking the adapter for fresh views
 * and tap rows by clicking the ListView. Each wait goes through until, which alternates shadow
 * main-looper time with real sleeps so that background reads can finish. Some tests reset
 * singletons again mid-test (newProcess) so the next service or provider starts under changed
 * permissions.
 */
package co.com.fentator.best.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.R;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MediaIdCodec;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseTest {
    /**
     * The one permission the permission and boot tests deny and grant; it is also the only entry
     * expected in the activity's permission request.
     */
    private static final String AUDIO = Manifest.permission.READ_MEDIA_AUDIO;
    /**
     * Set by open, or by DeviceSetup.prepare in tests that must change files or permissions before
     * launch.
     */
    private DeviceSetup device;
    private NowPlayingActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so the server is shared by the whole class while process
        // state is reset per test.
        DeviceSetup.startServer();
    }

    /** The library singletons outlive a test; a new process starts without them. */
    @Before
    public void freshProcess() throws Exception {
        newProcess();
    }

    /**
     * Public and static so tests can call it mid-test after changing permissions; anything created
     * after the call sees the new permission state.
     */
    public static void newProcess() {
        DeviceSetup.newProcess();
    }

    private void open(File media) throws Exception {
        device = DeviceSetup.prepare(media);
        activity = device.openLauncher().get();
        // Six rows means the root has loaded: All music, Artists, Albums, Genres, Folders,
        // Playlists, as the first test asserts.
        until(() -> list().getCount() == 6);
    }

    private ListView list() {
        return activity.findViewById(R.id.list_view);
    }

    private MediaItemAdapter adapter() {
        return (MediaItemAdapter) list().getAdapter();
    }

    private View row(int i) {
        // A null convertView makes the adapter inflate a new row each call, so the texts reflect
        // the current item and not a recycled view.
        return adapter().getView(i, null, list());
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden views count as empty, so rows() can drop them along with empty texts.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Each row as "title | subtitle | description", empty or hidden texts left out. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            View row = row(i);
            // Joined in the order title, description, sub_description, e.g. "First Light | Ana Lua
            // | Morning Songs", or just "Artists" for a root row.
            rows.add(String.join(" | ", Arrays.stream(new String[]{text(row, R.id.title), text(row, R.id.description),
                    text(row, R.id.sub_description)}).filter(s -> !s.isEmpty()).toArray(String[]::new)));
        }
        return rows;
    }

    private int position(String title) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (text(row(i), R.id.title).equals(title)) {
                return i;
            }
        }
        // The failure message lists every row so a missing title is easy to diagnose.
        throw new AssertionError("No row " + title + " in " + rows());
    }

    /** Taps the row showing this title and waits for the list it opens. */
    private void tap(String title) throws Exception {
        int i = position(title);
        // Kept by identity; the wait below ends when the first item is a different object, which
        // is how a newly loaded list is detected.
        MediaListItem before = adapter().getItem(0);
        list().performItemClick(row(i), i, i);
        // A list that loads empty never satisfies the first half, so such a tap only returns once
        // the error row shows, as in the Playlists case of the error test.
        until(() -> adapter().getCount() > 0 && adapter().getItem(0) != before || errorShown());
    }

    private void back() throws Exception {
        activity.onBackPressed();
        // Lets the pending work of the back navigation run before the next assertion.
        DeviceSetup.settle();
    }

    private boolean errorShown() {
        return activity.findViewById(R.id.playback_error).getVisibility() == View.VISIBLE;
    }

    private String error() {
        return errorShown() ? ((TextView) activity.findViewById(R.id.error_message)).getText().toString() : null;
    }

    private static Bitmap art(View row) {
        Drawable art = ((ImageView) row.findViewById(R.id.play_eq_bitmap)).getDrawable();
        // Any drawable in the art view is expected to be a BitmapDrawable; no drawable gives null,
        // which the art waits poll for.
        return art == null ? null : ((BitmapDrawable) art).getBitmap();
    }

    private CharSequence subtitle() {
        return activity.getSupportActionBar().getSubtitle();
    }

    /** Lets the main looper run until the condition holds (the library is read on other threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds: idleFor advances the shadow clock 100 ms so delayed main-thread
        // tasks run, and the 30 ms sleep gives background threads real time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // Checked again after the loop so a timeout fails here instead of letting the test
        // continue on stale state.
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    /** A folder of stand-in tracks with these tracks.txt lines. */
    public static File media(String lines) throws IOException {
        File media = Files.createTempDirectory("media").toFile();
        // Each line describes one track as six " | "-separated fields, e.g. "Song 10 | Ana Lua |
        // Long | Pop | 60000 | s10.mp3" in the scroll test.
        Files.write(new File(media, "tracks.txt").toPath(), lines.getBytes("UTF-8"));
        return media;
    }

    /** A song the media scanner finds after the library was read. */
    public static void addSong(Context context, String title, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.DATA, file.getPath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Los Faros");
        values.put(MediaStore.Audio.AudioColumns.DURATION, 90000);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        // Inserted into the MediaStore audio table after the library was read; the fixed artist is
        // why the refresh test expects the row "Nueva | Los Faros".
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void browsesCategoriesValuesAndSongs() throws Exception {
        open(DeviceSetup.MEDIA);
        assertEquals(Arrays.asList("All music", "Artists", "Albums", "Genres", "Folders", "Playlists"), rows());
        // The action bar has no subtitle at the root; each opened list sets one.
        assertNull(subtitle());

        tap("Artists");
        // Two plus three songs: the five tracks that All music shows in the other tests.
        assertEquals(Arrays.asList("Ana Lua | 2 songs", "Los Faros | 3 songs"), rows());
        assertEquals("Artists", subtitle().toString());
        tap("Ana Lua");
        assertEquals(Arrays.asList("First Light | Ana Lua | Morning Songs", "River Road | Ana Lua | Morning Songs"), rows());
        // getTitleForMediaId names the list at once, then the item's own title replaces it.
        assertEquals("Songs of Ana Lua", BrowseFragment.getTitleForMediaId(activity, "android.media.metadata.ARTIST///Ana Lua"));
        assertEquals("Ana Lua", subtitle().toString());
        // A song reached through an artist carries an id built from its track id together with the
        // artist key and value, so the same track gets a different id in other lists.
        assertEquals(MediaIdCodec.encode(String.valueOf(device.track("First Light").id), MediaMetadataCompat.METADATA_KEY_ARTIST, "Ana Lua"),
                adapter().getItem(0).getMediaItem().getMediaId());
        assertEquals(1, MediaItemView.getMediaItemType(activity, adapter().getItem(0)));

        back();
        assertEquals("Artists", subtitle().toString());
        // Two backs return to the root before opening Folders.
        back();
        tap("Folders");
        String music = new File(device.track("First Light").path).getParent();
        // The second row's description is the folder that holds First Light's file, the first
        // row's is that folder's parent.
        assertEquals(Arrays.asList("Music | " + new File(music).getParent(), "Los Faros | " + music), rows());
        assertEquals(4, MediaItemView.getMediaItemType(activity, adapter().getItem(1)));
        // The play_eq view is visible on this folder row, while the art test expects it gone on a
        // song row.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.play_eq).getVisibility());
        back();
        tap("Playlists");
        assertEquals(Arrays.asList("Road Trip | 3 songs"), rows());
        tap("Road Trip");
        // Rows follow the playlist's own order, not title order.
        assertEquals(Arrays.asList("River Road | Ana Lua | Morning Songs", "Marea | Los Faros | Costa",
                "First Light | Ana Lua | Morning Songs"), rows());
    }

    @Test
    public void rowsShowTextsAndArtWithFallback() throws Exception {
        // With invalid data disallowed, only a file holding a real image decodes, so only River
        // Road can produce art.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        device = DeviceSetup.prepare();
        // River Road's file carries art; the others have none.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(device.track("River Road").path));
        activity = device.openLauncher().get();
        // The same launch and wait as open, done by hand because the file had to be changed after
        // prepare.
        until(() -> list().getCount() == 6);

        tap("All music");
        View river = row(position("River Road"));
        assertEquals("Ana Lua", text(river, R.id.description));
        assertEquals("Morning Songs", text(river, R.id.sub_description));
        // Art is set later than the texts, so it is polled for.
        until(() -> art(river) != null);
        assertEquals(View.GONE, river.findViewById(R.id.play_eq).getVisibility());

        back();
        tap("Albums");
        // The album's first song has no art, so the next song's is shown.
        View album = row(position("Morning Songs"));
        assertEquals("2 songs", text(album, R.id.description));
        // The album row shows only its song count; an empty or hidden sub_description reads as "".
        assertEquals("", text(album, R.id.sub_description));
        until(() -> art(album) != null);
    }

    @Test
    public void searchFiltersTheShownListAndAnUnmatchedSearchLeavesItEmpty() throws Exception {
        open(DeviceSetup.MEDIA);
        tap("All music");
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanded first so the action view is set up before the query is typed.
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();

        // Title or subtitle, any case.
        field.setQuery("RIVER", false);
        until(() -> adapter().getCount() == 1);
        assertEquals("River Road", text(row(0), R.id.title));
        field.setQuery("faros", false);
        // Matches through the subtitle: the three Los Faros songs.
        until(() -> adapter().getCount() == 3);

        // Counted before the unmatched query so the test can prove it shows no toast.
        int toasts = ShadowToast.shownToastCount();
        field.setQuery("zzqx", false);
        until(() -> adapter().getCount() == 0);
        // Settled so a late error or toast would have had time to appear before the checks.
        DeviceSetup.settle();
        assertEquals(0, list().getCount());
        assertFalse(errorShown());
        assertEquals(toasts, ShadowToast.shownToastCount());

        field.setQuery("", false);
        // An empty query restores all five songs.
        until(() -> adapter().getCount() == 5);
    }

    @Test
    public void pullToRefreshReadsTheLibraryAgainAndStopsTheSpinner() throws Exception {
        open(DeviceSetup.MEDIA);
        tap("All music");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_list_view);
        assertFalse(swipe.isRefreshing());

        // The cached library does not hold it.
        addSong(device.app, "Nueva", new File(device.app.getFilesDir(), "nueva.mp3"));

        // After the drag the layout must report refreshing until the reload finishes.
        swipeDown(swipe);
        assertTrue(swipe.isRefreshing());
        until(() -> !swipe.isRefreshing());
        // Five tracks plus the song added after the first read.
        assertEquals(6, adapter().getCount());
        assertTrue(rows().contains("Nueva | Los Faros"));
    }

    private static void swipeDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 50 and moves down in 20 px steps to 800, timestamps rising with y,
        // then lifts at 800.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 820, MotionEvent.ACTION_UP, 100, 800, 0));
        // A second of looper time lets the spinner's move run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric runs the spinner's move without the View.onAnimationEnd call that a drawn
        // frame makes, and which tells the layout's listener; it is made here.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(view));
    }

    @Test
    public void errorRowShowsOfflineBeforeAPlaybackErrorBeforeALoadingError() throws Exception {
        // The stand-in tracks without their playlist, so the playlists list comes empty.
        open(media(new String(Files.readAllBytes(new File(DeviceSetup.MEDIA, "tracks.txt").toPath()), "UTF-8")));
        // The list comes empty, so tap returns once the error row appears.
        tap("Playlists");
        assertEquals(activity.getString(R.string.error_loading_media), error());
        // After three seconds of looper time the loading error is hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(errorShown());
        back();

        tap("All music");
        // The shadow media player throws this IOException when that path is set as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(device.track("Marea").path), new IOException("Cannot read marea.mp3"));
        int marea = position("Marea");
        // Clicked directly instead of through tap because a song click opens no new list; the wait
        // is for the error row.
        list().performItemClick(row(marea), marea, 0);
        until(this::errorShown);
        assertEquals("Cannot read marea.mp3", error());

        // Online at first (the sticky broadcast a receiver gets when registered), then offline.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // While still online the playback error stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot read marea.mp3", error());
        // Both the activity's and the application's connectivity managers report offline, so the
        // code sees the same state through either context.
        for (Context context : new Context[]{activity, device.app}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.DISCONNECTED));
        }
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The offline message replaces the playback error.
        assertEquals(activity.getString(R.string.error_no_connection), error());
    }

    @Test
    public void scrollPositionOfAListIsStoredAndRestored() throws Exception {
        StringBuilder lines = new StringBuilder();
        // Thirty songs, Song 10 to Song 39, so the list is long enough to scroll.
        for (int i = 10; i < 40; i++) {
            lines.append("Song ").append(i).append(" | Ana Lua | Long | Pop | 60000 | s").append(i).append(".mp3\n");
        }
        open(media(lines.toString()));
        tap("All music");
        // The title key is the key under which this list's scroll position is read back from
        // PlayerSettings.
        String key = MediaMetadataCompat.METADATA_KEY_TITLE;
        try {
            long t = SystemClock.uptimeMillis();
            ListView list = list();
            // An upward drag from y 350 to 50 in 10 px steps; the finger lifts 1650 ms after the
            // last move.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
            for (int y = 340; y >= 50; y -= 10) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 50, 0));
            DeviceSetup.settle();
            int first = list.getFirstVisiblePosition();
            // Greater than zero proves the drag scrolled the list.
            assertTrue(first > 0);
            // The stored position is the first visible row.
            assertEquals(first, PlayerSettings.getInstance().getListScroll(key));

            back();
            tap("All music");
            DeviceSetup.settle();
            // Reopening the list puts it back at the stored row.
            assertEquals(first, list().getFirstVisiblePosition());
        } finally {
            // Reset even when an assertion fails, so no stored position is left for later tests.
            PlayerSettings.getInstance().setListScroll(key, 0);
        }
    }

    @Test
    public void withoutTheAudioPermissionNothingIsReadUntilTheUserGrantsIt() throws Exception {
        device = DeviceSetup.prepare();
        // A new user: the permission not granted when the process and MusicService start.
        shadowOf(device.app).denyPermissions(AUDIO);
        // Reset after the denial so the service and provider created next start without the
        // permission.
        newProcess();
        // The service is created by hand and its binder registered, so the activity's bind reaches
        // this instance.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(device.app).setComponentNameAndServiceForBindService(new ComponentName(device.app, MusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        activity = device.openLauncher().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same request code is handed back in onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(AUDIO), Arrays.asList(request.requestedPermissions));
        assertEquals(0, list().getCount());
        // The list hears that there is nothing yet and stops its spinner.
        until(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_list_view)).isRefreshing());
        // Nothing was read while the permission was missing.
        assertFalse(MusicProvider.getInstance(activity).isInitialized());

        shadowOf(device.app).grantPermissions(AUDIO);
        // Delivering the granted result is what starts the library read and fills the root list.
        activity.onRequestPermissionsResult(1, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> list().getCount() == 6);
        tap("All music");
        assertEquals(5, adapter().getCount());
    }

    @Test
    public void callersTheValidatorDoesNotAllowGetAnEmptyRootAndAnEmptyList() throws Exception {
        open(DeviceSetup.MEDIA);
        MusicService service = device.service.get();
        // The app's own package with another uid, another package with this process's uid, and the
        // system uid all get the real root.
        assertEquals("__ROOT__", service.onGetRoot(activity.getPackageName(), 12345, null).getRootId());
        assertEquals("__ROOT__", service.onGetRoot("com.other.player", Process.myUid(), null).getRootId());
        assertEquals("__ROOT__", service.onGetRoot("android", Process.SYSTEM_UID, null).getRootId());
        // Another package with a uid of its own gets the empty root.
        String root = service.onGetRoot("com.other.player", 12345, null).getRootId();
        assertEquals("__EMPTY_ROOT__", root);

        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        boolean[] loaded = {false};
        // Subscribing to the empty root still calls onChildrenLoaded, with no items.
        activity.getMediaBrowser().subscribe(root, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
                loaded[0] = true;
            }
        });
        until(() -> loaded[0]);
        assertTrue(children.isEmpty());
    }

    @Test
    public void bootBroadcastSetsUpTheProviderWhichReadsTheLibraryOnceThePermissionIsThere() throws Exception {
        device = DeviceSetup.prepare();
        shadowOf(device.app).denyPermissions(AUDIO);
        newProcess();
        // A boot with the permission denied must leave the provider uninitialized.
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        DeviceSetup.settle();
        assertFalse(MusicProvider.getInstance(device.app).isInitialized());

        // The next boot, a new process, with the permission granted.
        shadowOf(device.app).grantPermissions(AUDIO);
        newProcess();
        // After the reset and grant, the boot broadcast makes the provider read the library; until
        // waits for the read and five tracks are expected.
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        MusicProvider provider = MusicProvider.getInstance(device.app);
        until(provider::isInitialized);
        assertEquals(5, provider.getTracks().size());
    }
}
