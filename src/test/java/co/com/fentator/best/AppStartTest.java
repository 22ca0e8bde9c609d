/*
 * Checks that opening the launcher on a Robolectric device, with the test server running, lists
 * the six root categories in order. The server is started once for the class. The test prepares a
 * device, confirms the application class and that the MusicPlayer singleton is a PlaybackState,
 * then reads the title of every adapter row.
 */
package co.com.fentator.best;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.com.fentator.best.ui.NowPlayingActivity;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.stubs.DeviceSetup;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartTest {
    @BeforeClass
    public static void server() throws Exception {
        DeviceSetup.startServer();
    }

    @Test
    public void launcherListsTheRootCategories() throws Exception {
        DeviceSetup device = DeviceSetup.prepare();
        assertTrue(device.app instanceof UAMPApplication);
        assertTrue(MusicPlayer.getInstance() instanceof co.com.fentator.best.player.PlaybackState);

        NowPlayingActivity activity = device.openLauncher().get();
        DeviceSetup.settle();

        ListView list = activity.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the titles come
            // from the adapter's data rather than from what is laid out on screen.
            android.view.View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("All music", "Artists", "Albums", "Genres", "Folders", "Playlists"), titles);
    }
}
