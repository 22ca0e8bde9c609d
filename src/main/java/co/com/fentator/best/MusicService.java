/*
 * Runs the media browser service that owns the media session and passes its transport controls to
 * a PlaybackManager, which reports back through the PlaybackCallback methods below. Playback
 * starts on a LocalPlayback and is swapped for a CastPlaybackAdapter while a cast session is live,
 * and the cast device name is kept in the session extras meanwhile. Queue and metadata changes
 * flow from QueueManager into the session, into the shared MusicPlayer state and out as public
 * music broadcasts. Allowed browsing clients get the provider's items under a root id, and other
 * clients get an empty root. A delayed handler message stops the service once playback is idle,
 * and onDestroy undoes the registrations made in onCreate.
 */
package co.com.fentator.best;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaRouter;

import co.com.fentator.player.MusicPlayer;
import co.com.fentator.lyrics.floating.SimpleLyricsComponent;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MediaIdCodec;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;
import co.com.fentator.best.player.PlaybackState;
import co.com.fentator.best.playback.CastPlaybackAdapter;
import co.com.fentator.best.playback.LocalPlayback;
import co.com.fentator.best.playback.PlaybackManager;
import co.com.fentator.best.playback.QueueManager;
import co.com.fentator.best.utils.AutoExtras;
import co.com.fentator.commons.utils.DeviceUtils;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.best.utils.MediaExtras;
import co.com.fentator.best.ui.FullScreenPlayerActivity;
import co.com.fentator.best.ui.NowPlayingActivity;
import co.com.fentator.commons.floating.FloatingComponent;
import co.com.fentator.commons.floating.FloatingComponentListener;
import co.com.fentator.commons.floating.FloatingWindowListener;
import co.com.fentator.commons.floating.FloatingWindowManager;
import co.com.fentator.commons.utils.IntentUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.AppInfo;
import co.com.fentator.commons.permissions.PermissionUtils;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackCallback {
    private static final String TAG = LogUtils.makeLogTag(MusicService.class);
    private MediaSessionCompat mediaSession;
    private PlaybackManager playbackManager;
    private MusicProvider musicProvider;
    private BroadcastReceiver carStatusReceiver;
    private MediaNotificationManager notificationManager;
    private CallerValidator callerValidator;
    private MediaRouter mediaRouteManager;
    /**
     * Built together with the service so that onStartCommand and the playback callbacks can
     * reschedule it. It holds the service only through a weak reference, so a pending message does
     * not keep a destroyed service reachable.
     */
    private final PlaybackStopHandler stopHandler = new PlaybackStopHandler(this);
    private boolean isConnectedToCar;
    private SessionManagerListener<CastSession> sessionListener;
    private SessionManager sessionManager;
    /**
     * One bundle is shared by onCreate and the cast listener. Each change to it is followed by
     * setExtras, so the session publishes the whole updated bundle, with the cast device name
     * added or removed.
     */
    private Bundle extras;

    // Stops the service on a delayed message unless playback is still running.
    private static class PlaybackStopHandler extends Handler {
        private final WeakReference<MusicService> serviceRef;

        private PlaybackStopHandler(MusicService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = this.serviceRef.get();
            // If the service has already been collected, or there is no playback to check, the
            // message does nothing.
            if (service != null && service.playbackManager.getPlayback() != null) {
                if (service.playbackManager.getPlayback().isPlaying()) {
                    LogUtils.debug(TAG, "Ignoring delayed stop since the media player is in use.");
                    return;
                }
                LogUtils.debug(TAG, "Stopping service with delay handler.");
                service.stopSelf();
            }
        }
    }

    /**
     * Only start, ending and end do any work here. Start routes playback to the cast device,
     * ending syncs the position and end brings playback back to a local player. The other
     * callbacks leave the current playback unchanged.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionEnded(CastSession session, int error) {
            LogUtils.debug(TAG, "onSessionEnded");
            // The cast name is removed under the same key that onSessionStarted wrote, so clients
            // reading the session extras stop seeing the cast device before playback moves to a
            // new LocalPlayback.
            extras.remove("co.com.fentator.best.CAST_NAME");
            mediaSession.setExtras(extras);
            LocalPlayback playback = new LocalPlayback(MusicService.this, musicProvider);
            mediaRouteManager.setMediaSessionCompat(null);
            playbackManager.switchToPlayback(playback, false);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // The router is bound to the session before playback switches to the cast adapter, and
            // onSessionEnded unbinds it again by passing null.
            extras.putString("co.com.fentator.best.CAST_NAME", session.getCastDevice().getFriendlyName());
            mediaSession.setExtras(extras);
            CastPlaybackAdapter playback = new CastPlaybackAdapter(musicProvider, MusicService.this);
            mediaRouteManager.setMediaSessionCompat(mediaSession);
            playbackManager.switchToPlayback(playback, true);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // Runs before onSessionEnded, so syncPosition is called on the cast playback while the
            // session still exists and before playback is swapped back to local.
            playbackManager.getPlayback().syncPosition();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        // This is the application-wide provider. Media are retrieved here only when
        // PermissionUtils.isGranted(this, 1) holds. Without it, onLoadChildren answers an empty
        // list.
        this.musicProvider = UAMPApplication.getMusicProvider(this);
        if (PermissionUtils.isGranted(this, 1)) {
            this.musicProvider.retrieveMedia(null);
        }
        this.callerValidator = new CallerValidator(this);
        // The queue starts in the shuffle mode stored in PlayerSettings. Its listener links queue
        // changes to the session: a new track's metadata goes to the session and to the shared
        // player, a new index triggers playCurrent, and a new queue replaces the session's queue
        // and title.
        this.playbackManager = new PlaybackManager(getApplicationContext(), this, getResources(), this.musicProvider, new QueueManager(this.musicProvider, PlayerSettings.getInstance().isShuffle(), getResources(), new QueueManager.QueueListener() {
            @Override
            public void onMetadataChanged(MediaTrack currentMusic) {
                mediaSession.setMetadata(currentMusic.toMetadata());
                ((PlaybackState) MusicPlayer.getInstance()).setDescription(currentMusic.getMediaDescription());
                notifyMetadataChanged();
            }

            @Override
            public void onMetadataError() {
                // A metadata failure is reported as an error message inside the playback state
                // rather than thrown.
                playbackManager.updatePlaybackState(getString(R.string.error_no_metadata));
            }

            @Override
            public void onQueueIndexChanged(int queueIndex) {
                playbackManager.playCurrent();
            }

            @Override
            public void onQueueUpdated(String queueTitle, List<MediaSessionCompat.QueueItem> newQueue) {
                mediaSession.setQueue(newQueue);
                mediaSession.setQueueTitle(queueTitle);
            }
        }), new LocalPlayback(this, this.musicProvider));
        // The session is created after the PlaybackManager because its callback comes from the
        // manager. setSessionToken is what lets MediaBrowser clients connect to this session.
        this.mediaSession = new MediaSessionCompat(this, "MusicService");
        setSessionToken(this.mediaSession.getSessionToken());
        this.mediaSession.setCallback(this.playbackManager.getMediaSessionCallback());
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Context context = getApplicationContext();
        Intent intent = new Intent(context, NowPlayingActivity.class);
        // An existing intent with the same request code is updated, not duplicated.
        this.mediaSession.setSessionActivity(PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        this.extras = new Bundle();
        // The flag sets are written into the bundle before the first setExtras, so clients see
        // them from the start. Later cast events edit this same bundle.
        MediaExtras.putFlags(this.extras, true, true, true);
        AutoExtras.putFlags(this.extras, true, true);
        AutoExtras.putExtraFlag(this.extras, true);
        this.mediaSession.setExtras(this.extras);
        // Publishes an initial state with a null message, the parameter that onMetadataError fills
        // with an error string.
        this.playbackManager.updatePlaybackState(null);
        // A failure here is rethrown unchecked, so service creation stops and the service does not
        // run without a notification manager.
        try {
            this.notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Without cast support, sessionManager stays null, and onDestroy checks for that.
        if (!DeviceUtils.isCastUnsupported(this) && playServicesAvailable == ConnectionResult.SUCCESS) {
            // The listener is kept in a field so that onDestroy can remove the same instance it
            // added.
            this.sessionManager = CastContext.getSharedInstance(this).getSessionManager();
            this.sessionListener = new CastSessionListener();
            this.sessionManager.addSessionManagerListener(this.sessionListener, CastSession.class);
        }
        // The router starts unbound. The cast listener binds it to the session when a session
        // starts and clears it when the session ends.
        this.mediaRouteManager = MediaRouter.getInstance(getApplicationContext());
        // onDestroy unregisters this receiver unconditionally, so it must be registered on every
        // successful onCreate.
        registerCarStatusReceiver();
        initFloatingWindow();
    }

    /**
     * Attaches the floating lyrics window only when PermissionUtils.isGranted(this, 0) holds. The
     * component's ready callback calls load on the window. Without the permission nothing is
     * attached, but onDestroy still calls destroy on the manager.
     */
    private void initFloatingWindow() {
        if (PermissionUtils.isGranted(this, 0)) {
            final FloatingWindowManager window = FloatingWindowManager.getInstance();
            FloatingComponent component = new SimpleLyricsComponent.Builder().build();
            component.setListener(new FloatingComponentListener() {
                @Override
                public void onComponentReady() {
                    window.load();
                }
            });
            window.setComponent(component);
            window.attach(this, FullScreenPlayerActivity.class, new FloatingWindowListener() {
                @Override
                public void onWindowClosed() {
                    // Each closed window requests the next component.
                    FloatingWindowManager.getInstance().requestNext();
                }

                @Override
                public void onWindowOpened() {
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // The system can pass a null intent when it restarts a sticky service. In that case no
        // command runs and only the stop timer is rescheduled.
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra("CMD_NAME");
            // Commands travel in the CMD_NAME extra of the app's own action, and an unknown
            // command does nothing. Any other intent goes to MediaButtonReceiver, which hands
            // media button key events to the session's callback.
            if ("co.com.fentator.best.ACTION_CMD".equals(action)) {
                if ("CMD_PAUSE".equals(command)) {
                    this.playbackManager.pause();
                } else if ("CMD_STOP_CASTING".equals(command)) {
                    CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
                }
            } else {
                MediaButtonReceiver.handleIntent(this.mediaSession, startIntent);
            }
        }
        // Any pending stop is cleared before a new one is queued, so at most one stop message
        // waits at a time.
        this.stopHandler.removeCallbacksAndMessages(null);
        // Integer.MAX_VALUE ms is about 24.8 days before the stop check runs.
        this.stopHandler.sendEmptyMessageDelayed(0, Integer.MAX_VALUE);
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // case that delivers a null intent above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service whether or not music is playing.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // Teardown releases the floating window and the receiver, then stops playback and the
        // notification.
        FloatingWindowManager.getInstance().destroy();
        unregisterCarStatusReceiver();
        this.playbackManager.handleStopRequest(null);
        this.notificationManager.stopNotification();
        if (this.sessionManager != null) {
            this.sessionManager.removeSessionManagerListener(this.sessionListener, CastSession.class);
        }
        // The handler is emptied after handleStopRequest, so a stop message that onPlaybackStopped
        // queues during teardown is cleared as well.
        this.stopHandler.removeCallbacksAndMessages(null);
        // The session is released last, after every step that might still update it.
        this.mediaSession.release();
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        LogUtils.debug(TAG, "OnGetRoot: clientPackageName=" + clientPackageName, "; clientUid=" + clientUid + " ; rootHints=", rootHints);
        // Allowed callers are registered with both extras helpers before they get the browsable
        // root. Other callers get __EMPTY_ROOT__, which onLoadChildren answers with an empty list,
        // so they can still drive playback through the session but can browse nothing.
        if (this.callerValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            MediaExtras.registerClient(clientPackageName);
            AutoExtras.registerClient(clientPackageName);
            return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
        }
        LogUtils.info(TAG, "OnGetRoot: Browsing NOT ALLOWED for unknown caller. Returning empty browser root so all apps can use MediaController." + clientPackageName);
        return new MediaBrowserServiceCompat.BrowserRoot("__EMPTY_ROOT__", null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        LogUtils.debug(TAG, "OnLoadChildren: parentMediaId=", parentMediaId);
        if ("__EMPTY_ROOT__".equals(parentMediaId)) {
            result.sendResult(new ArrayList<>());
        } else if (this.musicProvider.isInitialized()) {
            result.sendResult(this.musicProvider.getMediaItems(parentMediaId, getResources()));
        } else {
            // detach() is required before returning without a result. With the permission the
            // result is sent later from the retrieval callback.
            result.detach();
            if (PermissionUtils.isGranted(this, 1)) {
                // parentMediaId and result are final so that this callback can still use them
                // after onLoadChildren has returned.
                this.musicProvider.retrieveMedia(new MusicProvider.RetrieveCallback() {
                    @Override
                    public void onMediaRetrieved(boolean success) {
                        result.sendResult(musicProvider.getMediaItems(parentMediaId, getResources()));
                    }
                });
            } else {
                // Nothing can be read yet; the list asks again once the permission is granted.
                result.sendResult(new ArrayList<>());
            }
        }
    }

    /**
     * The item is looked up among its parent's children, so a category or one of its values
     * brings its own title (BrowseFragment's subtitle). For the root and unknown ids the default
     * answers an error, as a null item would reach onItemLoaded.
     */
    @Override
    public void onLoadItem(String itemId, MediaBrowserServiceCompat.Result<MediaBrowserCompat.MediaItem> result) {
        // The parent id is rebuilt from all categories except the last. For example, an id with
        // categories [A, B] is looked up among the children of the id encoded from [A]. An id with
        // one category or none is looked up among the root's children.
        String[] categories = MediaIdCodec.getCategories(itemId);
        String parentId = categories.length > 1
                ? MediaIdCodec.encode(null, Arrays.copyOf(categories, categories.length - 1)) : "__ROOT__";
        // The parent's children are scanned in order. The first item whose media id equals itemId
        // is sent, and the method returns.
        for (MediaBrowserCompat.MediaItem item : this.musicProvider.getMediaItems(parentId, getResources())) {
            if (item.getMediaId().equals(itemId)) {
                result.sendResult(item);
                return;
            }
        }
        super.onLoadItem(itemId, result);
    }

    @Override
    public void onPlaybackStarted() {
        // The session is activated and any pending stop is cancelled. The service is then started
        // as a started service, not only a bound one, so it keeps running after browser clients
        // unbind.
        this.mediaSession.setActive(true);
        this.stopHandler.removeCallbacksAndMessages(null);
        IntentUtils.startService(getApplicationContext(), MusicService.class);
        if (this.notificationManager != null) {
            this.notificationManager.startNotification();
        }
    }

    @Override
    public void onPlaybackStopped() {
        // The session is deactivated and the idle stop check is queued. stopForeground(true)
        // removes the notification along with the foreground status, and the service stays started
        // until the handler or the system stops it.
        this.mediaSession.setActive(false);
        this.stopHandler.removeCallbacksAndMessages(null);
        this.stopHandler.sendEmptyMessageDelayed(0, Integer.MAX_VALUE);
        stopForeground(true);
    }

    @Override
    public void onNotificationNeeded() {
        this.notificationManager.startNotification();
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState) {
        // Each new state goes to the session, then to the shared PlaybackState, and then out as a
        // playstatechanged broadcast.
        this.mediaSession.setPlaybackState(newState);
        PlaybackState mp = (PlaybackState) MusicPlayer.getInstance();
        mp.setPlaybackState(newState);
        // The position arrives in milliseconds and is stored in seconds with their fraction. For
        // example, 125400 ms becomes 125.4.
        mp.setCurrentTime(newState.getPosition() / 1000.0);
        mp.notifyPlayStatusChanged();
        notifyPlaybackStateChanged();
    }

    private void registerCarStatusReceiver() {
        this.carStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any status other than media_connected, including a missing extra, sets the flag
                // to false.
                String status = intent.getStringExtra("media_connection_status");
                isConnectedToCar = "media_connected".equals(status);
                LogUtils.info(TAG, "Connection event to Android Auto: ", status, " isConnectedToCar=", isConnectedToCar);
            }
        };
        // Registered in onCreate and unregistered in onDestroy. Unregistering a receiver that was
        // never registered would throw IllegalArgumentException.
        registerReceiver(this.carStatusReceiver, new IntentFilter("com.google.android.gms.car.media.STATUS"));
    }

    private void unregisterCarStatusReceiver() {
        unregisterReceiver(this.carStatusReceiver);
    }

    /**
     * Sends the current song as a public music intent, and sends nothing when there is no current
     * song. Duration and position are held in seconds and sent as whole milliseconds with any
     * fraction cut off. For example, 125.5 s becomes 125500.
     */
    private void sendMediaBroadcast(String intentAction) {
        PlaybackState mp = (PlaybackState) MusicPlayer.getInstance();
        if (mp.getCurrentSong() != null) {
            Intent musicChange = new Intent(intentAction);
            musicChange.putExtra("artist", mp.getCurrentSong().getArtist());
            musicChange.putExtra("album", mp.getCurrentSong().getAlbum());
            musicChange.putExtra("track", mp.getCurrentSong().getTitle());
            musicChange.putExtra("playing", mp.isPlaying());
            musicChange.putExtra("duration", (long) (mp.getCurrentSong().getDurationSeconds() * 1000.0));
            musicChange.putExtra("position", (long) (mp.getCurrentTime() * 1000.0));
            musicChange.putExtra("app", AppInfo.getAppName(this));
            // A failed send is logged and dropped, so a broadcast problem does not interrupt the
            // metadata or state update that triggered it.
            try {
                sendBroadcast(musicChange);
            } catch (Exception e) {
                Log.error(TAG, "Could not send " + intentAction + " broadcast", e);
            }
        }
    }

    private void notifyMetadataChanged() {
        sendMediaBroadcast("com.android.music.metachanged");
    }

    private void notifyPlaybackStateChanged() {
        sendMediaBroadcast("com.android.music.playstatechanged");
    }
}
