// Stand-in for the device's part of a start, for the start harness (Device) and the Robolectric
// tests: the media database filled from a folder of tracks, the media engine told each track's
// duration, the audio permission granted as a user would, MusicService bound as the system would,
// its media session joined to controllers (MediaSessionService), and the stand-in web server reached
// through the JVM's proxy settings.
package co.com.fentator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.commons.polls.PollsManager;
import co.com.fentator.lyrics.LyricsLocator;
import co.com.fentator.music.LocalMediaSource;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.best.ui.NowPlayingActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * In a test: call {@link #startServer()} from a @BeforeClass method (Robolectric creates the
 * Application, which loads the lyric models, before each test), then {@link #prepare()} at the start
 * of the test, then {@link #openLauncher()}.
 */
public class DeviceSetup {

    /** The default folder of tracks (system property "media" overrides it). */
    public static final File MEDIA = new File(System.getProperty("media", "stubs/media"));
    /** The folder the stand-in web server serves. */
    public static final File SITES = new File("stubs/sites");

    private static StandInHttpServer server;

    public final Application app;
    /** The tracks as the media database holds them; each path is on the emulated shared storage. */
    public final List<MediaStoreProvider.Track> tracks;
    public final ServiceController<MusicService> service;

    private DeviceSetup(Application app, List<MediaStoreProvider.Track> tracks, ServiceController<MusicService> service) {
        this.app = app;
        this.tracks = tracks;
        this.service = service;
    }

    /**
     * Starts the stand-in web server on stubs/sites once and points http.proxyHost/http.proxyPort at
     * it; https URLs are fetched as http URLs, so they reach it the same way.
     */
    public static synchronized StandInHttpServer startServer() throws IOException {
        if (server == null) {
            server = new StandInHttpServer(SITES.getAbsoluteFile());
            server.useAsProxy();
            routeHttpsAsHttp();
        }
        return server;
    }

    public static StandInHttpServer getServer() {
        return server;
    }

    /**
     * The device's part with the default folder of tracks.
     */
    public static DeviceSetup prepare() throws IOException {
        return prepare(MEDIA);
    }

    /**
     * Copies the folder of tracks to the shared storage (Music/), registers the media database
     * stand-in filled from it, tells the shadowed MediaPlayer each track's duration, grants the audio
     * permission, binds MusicService and starts the web server (if not yet started).
     */
    public static DeviceSetup prepare(File media) throws IOException {
        startServer();
        lookUpNativeGraphicsClasses();
        Application app = RuntimeEnvironment.getApplication();
        newProcess();

        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        copy(media, music);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStoreProvider.AUTHORITY);
        List<MediaStoreProvider.Track> tracks = MediaStoreProvider.fill(app, music);
        for (MediaStoreProvider.Track track : tracks) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.path),
                    new ShadowMediaPlayer.MediaInfo((int) track.duration, 0));
        }

        // What the system asks the user for and the user grants: reading audio from Android 13 on,
        // reading the shared storage before.
        shadowOf(app).grantPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);

        // The system's media session service joins the app's session and its controllers.
        MediaSessionService.install();
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        IBinder binder = service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), binder);

        return new DeviceSetup(app, tracks, service);
    }

    /**
     * As on a phone with Play services: Play services and the Play Store signed with Google's
     * certificate (the one the Play services library checks), and the Cast framework they provide.
     * Called before {@link #prepare()}, as the tests install them.
     */
    public static void installPlayServices() throws ReflectiveOperationException {
        Object[] certificates = ReflectionHelpers.getStaticField(Class.forName("com.google.android.gms.common.zzh"), "zzx");
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{new Signature((byte[]) ReflectionHelpers.callInstanceMethod(certificates[0], "getBytes"))};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        CastContext.setAvailable(true);
    }

    /**
     * Robolectric's native graphics look up their java.nio and FileDescriptor classes once, on the
     * first call that needs them, through a JNIEnv that the calling thread leaves in one global. When
     * two threads make that first call at once (ArtCache's two threads decoding the rows' art), one
     * looks the classes up with the other's JNIEnv and the process aborts ("Class not found:
     * java/nio/ShortBuffer"). Copying a bitmap's pixels to a buffer makes that first call here, on
     * the main thread, before the app starts a thread.
     */
    private static void lookUpNativeGraphicsClasses() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /**
     * Each test is a new process on a device: the library singletons that an earlier test's
     * Application filled are dropped, so this test's files are read. (PlayerSettings stays: tests
     * set what they need through it.)
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(UAMPApplication.class, "musicProvider", null);
        ReflectionHelpers.setStaticField(MusicProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalMediaSource.class, "instance", null);
        ReflectionHelpers.setStaticField(LyricsLocator.class, "instance", null);
        ReflectionHelpers.setStaticField(PollsManager.class, "model", null);
        ReflectionHelpers.setStaticField(PollsManager.class, "pollDialog", null);
    }

    /**
     * Opens the launcher activity as the launcher does and lets it settle.
     */
    public ActivityController<NowPlayingActivity> openLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, NowPlayingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * The track with this title.
     */
    public MediaStoreProvider.Track track(String title) {
        for (MediaStoreProvider.Track track : tracks) {
            if (track.title.equals(title)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Lets about three seconds of device time pass on the main looper in small steps, giving the
     * app's background threads real time to finish between them.
     */
    public static void settle() {
        settle(Duration.ofSeconds(3));
    }

    public static void settle(Duration deviceTime) {
        for (long passed = 0; passed < deviceTime.toMillis(); passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the intents the app started for MusicService to it, as the system would.
     */
    public void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(MusicService.class.getName())) {
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /**
     * The activity class an intent the app started names, or null when it is meant for another
     * app.
     */
    @SuppressWarnings("unchecked")
    public Class<? extends Activity> activityFor(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (String name : names) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Installs, once per JVM, a URL handler that fetches https://host/path as http://host/path, so
     * that the http proxy settings lead it to the stand-in server: a plain http proxy cannot carry
     * TLS without certificates. Only the start and the tests install it; the app is not changed.
     */
    private static void routeHttpsAsHttp() {
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!"https".equals(protocol)) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                        }
                    };
                }
            });
        } catch (Error e) {
            // Already installed in this JVM (by an earlier sandbox of this class).
        }
    }
}
