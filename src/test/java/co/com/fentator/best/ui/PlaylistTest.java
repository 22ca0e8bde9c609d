/*
 * Robolectric tests that drive the launcher's song list and toolbar menu to select songs, add them
 * to playlists through a dialog, and remove songs and playlists. Each result is checked both on
 * screen and through the MusicProvider. Before each test the provider is refreshed and the saved
 * playlists are cleared, so only the device's "Road Trip" is left. The helpers find a row by its
 * shown title, deliver a tap or long press, trigger a visible menu item, or read the latest
 * dialog. Each helper that acts calls DeviceSetup.settle afterwards, so queued UI and provider
 * work has run before the next assertion reads its result.
 */
package co.com.fentator.best.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import co.com.fentator.best.R;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp")
public class PlaylistTest {

    /**
     * Category key passed to provider.getItems, so songs() reads a playlist's tracks without going
     * through the UI.
     */
    private static final String PLAYLISTS = "android.media.metadata.PLAY_LIST";

    /**
     * Set fresh in start() for each test, together with the activity and provider below.
     */
    private DeviceSetup device;
    private NowPlayingActivity activity;
    private MusicProvider provider;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any test's start().
        DeviceSetup.startServer();
    }

    /**
     * The launcher on a device whose only playlist is its own "Road Trip". The provider is a
     * process-wide singleton: it reads this test's media database again, and saved playlists an
     * earlier test left are deleted, the app's way.
     */
    @Before
    public void start() throws Exception {
        device = DeviceSetup.prepare();
        provider = MusicProvider.getInstance(device.app);
        // The refresh callback reports success, so read only becomes true on an ok refresh; a
        // failed one leaves the loop waiting until it gives up.
        final AtomicBoolean read = new AtomicBoolean();
        provider.refresh(ok -> read.set(ok));
        // At most 50 waits of 200 ms, about ten seconds, before the assertion below fails.
        for (int i = 0; i < 50 && !read.get(); i++) {
            DeviceSetup.settle(Duration.ofMillis(200));
        }
        assertTrue(read.get());
        activity = device.openLauncher().get();
        // Every name is passed, but the assertion shows the device's own playlist survives
        // removal.
        provider.removePlaylists(provider.getPlaylistNames());
        assertEquals(Arrays.asList("Road Trip"), provider.getPlaylistNames());
    }

    /** Long press, tap, action_add, a new name: the selected songs make the playlist. */
    @Test
    public void selectedSongsGoToANewPlaylist() {
        // A plain tap on a category row opens its song list.
        tap("All music", false);
        // The long press starts selection mode and selects that row; later plain taps toggle rows
        // into or out of the selection.
        tap("First Light", true);
        tap("River Road", false);
        // The rows shown checked are the selected ones, the long-pressed one too.
        assertEquals(Arrays.asList("First Light", "River Road"), checkedRows());
        // Choosing action_add ends selection mode, so nothing stays checked while the dialog is
        // open.
        menu(R.id.action_add);
        assertEquals(Arrays.asList(), checkedRows());
        AlertDialog dialog = dialog();
        // Before any saved playlist exists, the only choice is the device's.
        assertEquals(Arrays.asList("Road Trip"), choices(dialog));
        type(dialog, "Mine");
        // The positive button takes the typed name and creates the playlist from the selected
        // songs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();

        assertEquals("Added to playlist Mine.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("First Light", "River Road"), songs("Mine"));
        // The dialog offers the existing names next time, the current one on top.
        tap("Marea", true);
        menu(R.id.action_add);
        // "Mine" is listed above "Road Trip", as the last playlist used.
        assertEquals(Arrays.asList("Mine", "Road Trip"), choices(dialog()));
        // Picking an existing name adds at once, with no typing, and appends after the songs
        // already there.
        shadowOf(dialog()).clickOnItem(0);
        DeviceSetup.settle();
        assertEquals(Arrays.asList("First Light", "River Road", "Marea"), songs("Mine"));
    }

    /**
     * The player's song added to a device playlist, and the rule that a saved file takes the device
     * playlist's place, in order.
     */
    @Test
    public void playerAddsTheSongPlayingToADevicePlaylist() {
        tap("All music", false);
        // A plain tap on a song outside selection mode starts the full-screen player instead of
        // selecting it.
        tap("Luz de Faro", false);
        Intent intent = shadowOf(device.app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class, device.activityFor(intent));
        // The captured intent is used to build the player, so it opens on the tapped song.
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().get();
        DeviceSetup.settle();

        player.findViewById(R.id.addToPlaylist).performClick();
        DeviceSetup.settle();
        assertEquals(Arrays.asList("Road Trip"), choices(dialog()));
        shadowOf(dialog()).clickOnItem(0);
        DeviceSetup.settle();

        assertEquals("Added to playlist Road Trip.", ShadowToast.getTextOfLatestToast());
        // The new song is appended after the device playlist's three songs.
        assertEquals(Arrays.asList("River Road", "Marea", "First Light", "Luz de Faro"), songs("Road Trip"));
        // Deleting the saved file brings back the device's own playlist, unchanged.
        provider.removePlaylists(Arrays.asList("Road Trip"));
        assertEquals(Arrays.asList("Road Trip"), provider.getPlaylistNames());
        assertEquals(Arrays.asList("River Road", "Marea", "First Light"), songs("Road Trip"));
    }

    /** Removing several songs from a playlist, then several playlists. */
    @Test
    public void removesSongsAndPlaylists() {
        // Saved playlists are made straight through the provider, skipping the dialog.
        provider.addToPlaylist("Mine", paths("Silent Tide", "Marea", "First Light"));
        provider.addToPlaylist("Zed", paths("Marea"));
        tap("Playlists", false);
        tap("Mine", false);
        // A song that failed to play is still a song to remove.
        ShadowMediaPlayer.addException(DataSource.toDataSource(device.track("First Light").path), new IOException("Unreadable"));
        tap("First Light", false);
        // Long press on Silent Tide starts selection; the next tap on First Light selects it,
        // while the tap before that only tried to play it.
        tap("Silent Tide", true);
        tap("First Light", false);
        menu(R.id.action_remove);
        assertEquals("Songs removed from the playlist.", ShadowToast.getTextOfLatestToast());
        // Silent Tide and First Light are gone, so only Marea is left, both in the provider and in
        // the list on screen.
        assertEquals(Arrays.asList("Marea"), songs("Mine"));
        assertEquals(Arrays.asList("Marea"), rows());

        activity.onBackPressed();
        DeviceSetup.settle();
        // Back returns to the playlists list, with saved playlists in creation order before the
        // device's.
        assertEquals(Arrays.asList("Mine", "Zed", "Road Trip"), rows());
        tap("Mine", true);
        tap("Zed", false);
        tap("Road Trip", false);
        // The second tap on Road Trip deselects it, so only Mine and Zed are removed.
        tap("Road Trip", false);
        menu(R.id.action_remove);
        assertEquals("Playlists removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Road Trip"), rows());
        // The device playlist survives with its songs in their play order.
        assertEquals(Arrays.asList("River Road", "Marea", "First Light"), songs("Road Trip"));
        // Remove with nothing selected (the long-pressed row tapped off again) removes nothing.
        tap("Road Trip", true);
        tap("Road Trip", false);
        menu(R.id.action_remove);
        assertEquals(Arrays.asList("Road Trip"), rows());
    }

    /** Saved playlists, then the device's; each lists its songs in play order. */
    @Test
    public void playlistsCategoryListsSavedAndDevicePlaylists() {
        provider.addToPlaylist("Mine", paths("Silent Tide", "First Light"));
        tap("Playlists", false);
        // The saved "Mine" is listed before the device's "Road Trip".
        assertEquals(Arrays.asList("Mine", "Road Trip"), rows());
        tap("Road Trip", false);
        assertEquals(Arrays.asList("River Road", "Marea", "First Light"), rows());
        activity.onBackPressed();
        DeviceSetup.settle();
        tap("Mine", false);
        assertEquals(Arrays.asList("Silent Tide", "First Light"), rows());
    }

    /** Add and remove show only in selection mode (remove only among playlists). */
    @Test
    public void menuFollowsSelectionMode() {
        tap("All music", false);
        assertMenu(false, false);
        // A long press enters selection mode, which shows add; remove stays hidden outside the
        // playlists list.
        tap("Marea", true);
        assertMenu(true, false);
        // A long press on the only selected row clears the selection and leaves selection mode.
        tap("Marea", true);
        assertMenu(false, false);
        tap("Marea", true);
        menu(R.id.action_add);
        // action_add closes selection mode before the dialog is even answered.
        assertMenu(false, false);
        // Cancel closes the dialog so it does not stay over the next steps.
        dialog().cancel();
        DeviceSetup.settle();

        activity.onBackPressed();
        DeviceSetup.settle();
        tap("Playlists", false);
        tap("Road Trip", true);
        // In the playlists list both add and remove are offered.
        assertMenu(true, true);
        // Back shows another list, which is not in selection mode.
        activity.onBackPressed();
        DeviceSetup.settle();
        assertMenu(false, false);
    }

    /**
     * Tried as a new user would: Create with no name (or blanks), Cancel and back send nothing.
     */
    @Test
    public void emptyNameOrCancelSendsNothing() {
        tap("All music", false);
        tap("Marea", true);
        menu(R.id.action_add);
        // Create with the name field left empty.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();
        // Each round long-presses again, because the previous add ended selection mode.
        tap("Marea", true);
        menu(R.id.action_add);
        // A name made only of spaces.
        type(dialog(), "   ");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSetup.settle();
        tap("Marea", true);
        menu(R.id.action_add);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DeviceSetup.settle();

        // No toast means none of the three rounds added anything.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("Road Trip"), provider.getPlaylistNames());
        assertEquals(Arrays.asList("River Road", "Marea", "First Light"), songs("Road Trip"));
    }

    private void assertMenu(boolean add, boolean remove) {
        // Settles first, so any pending menu update has run before visibility is read.
        DeviceSetup.settle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(add, menu.findItem(R.id.action_add).isVisible());
        assertEquals(remove, menu.findItem(R.id.action_remove).isVisible());
    }

    private void menu(int id) {
        DeviceSetup.settle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Fails if the item is hidden, so a test cannot trigger an action a user could not reach.
        assertTrue(menu.findItem(id).isVisible());
        // Runs the item's action as a tap on it would; 0 passes no flags.
        menu.performIdentifierAction(id, 0);
        DeviceSetup.settle();
    }

    /** The titles the shown list's rows show. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a new row for each position, so rows scrolled out of sight
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private List<String> checkedRows() {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                // Adapter positions and list positions match, so index i in rows() is the checked
                // row's title.
                checked.add(rows().get(i));
            }
        }
        return checked;
    }

    /** A tap (or a long press) on the shown row with this title, as the list delivers it. */
    private void tap(String title, boolean longPress) {
        ListView list = activity.findViewById(R.id.list_view);
        // The first row with this exact title; -1 if none is shown.
        int position = rows().indexOf(title);
        // On failure, the message lists the titles that were shown.
        assertTrue(title + " in " + rows(), position >= 0);
        // getChildAt counts only the rows on screen, so the first visible position is subtracted;
        // a row off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (longPress) {
            // The listener is called directly and must return true, meaning it handled the long
            // press.
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
        } else {
            // The position is passed as the item id too.
            list.performItemClick(row, position, position);
        }
        DeviceSetup.settle();
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Guards against reusing an earlier dialog that was already closed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> choices(AlertDialog dialog) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            // Each choice is the list item's toString, which is compared against playlist names.
            names.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return names;
    }

    private static void type(AlertDialog dialog, String text) {
        // The name field is taken as the first child of the dialog's custom content area.
        ViewGroup content = dialog.findViewById(android.R.id.custom);
        ((EditText) content.getChildAt(0)).setText(text);
    }

    private List<String> songs(String playlist) {
        List<String> titles = new ArrayList<>();
        for (MediaTrack track : provider.getItems(PLAYLISTS, playlist)) {
            // A track's toString is the title compared in the assertions.
            titles.add(track.toString());
        }
        return titles;
    }

    private List<String> paths(String... titles) {
        List<String> paths = new ArrayList<>();
        for (String title : titles) {
            // device.track maps a library title to the file path that addToPlaylist expects.
            paths.add(device.track(title).path);
        }
        return paths;
    }
}
