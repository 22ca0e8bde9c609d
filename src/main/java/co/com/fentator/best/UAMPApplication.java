/*
 * Sets up app-wide state when the process starts. This covers logging, a crash handler that logs
 * and then defers to the previous default handler, the lyrics and player singletons, session
 * startup, the shared music provider and, in builds that are not ad-free, timed ads. The provider
 * lives in a static field that getMusicProvider creates lazily and that onCreate and other
 * components all share.
 */
package co.com.fentator.best;

import android.app.Application;
import android.content.Context;

import co.com.fentator.lyrics.floating.LyricsFloatingManager;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.lyrics3.LyricsModelLoader;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.best.player.PlaybackState;
import co.com.fentator.best.utils.BuildFlags;
import co.com.fentator.commons.adds.TimeManagedAds;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.utils.startup.SessionBootstrap;
import co.com.fentator.commons.permissions.PermissionUtils;

public class UAMPApplication extends Application {
    /**
     * Created on the first getMusicProvider call and kept for the life of the process.
     */
    private static MusicProvider musicProvider;

    /**
     * The handler the system set before the app loaded; it ends the process.
     */
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // This handler logs the exception, then hands it to the system's handler.
            Log.error("UAMPApplication", "Uncaugth exception in application.", ex);
            if (systemHandler != null) {
                systemHandler.uncaughtException(thread, ex);
            }
        }
    };


    public static MusicProvider getMusicProvider(Context context) {
        // Retrieval starts only when the provider is first created and
        // PermissionUtils.isGranted(context, 1) holds. Later calls just return the same provider.
        if (musicProvider == null) {
            musicProvider = MusicProvider.getInstance(context);
            if (PermissionUtils.isGranted(context, 1)) {
                musicProvider.retrieveMedia(null);
            }
        }
        return musicProvider;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PermissionUtils.isGranted(getApplicationContext(), 1)) {
            Log.init(getApplicationContext());
        }
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        LyricsFloatingManager.init(getApplicationContext());
        LyricsModelLoader.loadModels(getApplicationContext());
        PlayerSettings.init(getApplicationContext());
        // MusicService casts MusicPlayer.getInstance() to PlaybackState, so this instance must be
        // installed before the service runs.
        MusicPlayer.setInstance(new PlaybackState());
        MusicPlayer.getInstance().setContext(getApplicationContext());

        SessionBootstrap.init(getApplicationContext());
        // Force load music.
        getMusicProvider(getApplicationContext());

        if(!BuildFlags.isAdFree()) {
            TimeManagedAds.initAdds(getApplicationContext());
        }
    }

}
