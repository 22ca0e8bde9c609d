package co.com.fentator.best;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.util.Log;

/**
 * The media notification of MusicService: the current track with previous, play/pause and next
 * buttons, which reach the session as media buttons. While playing, the service runs in the
 * foreground with it.
 */
public class MediaNotificationManager {
    private static final String TAG = LogUtils.makeLogTag(MediaNotificationManager.class);

    private static final String CHANNEL_ID = "co.com.fentator.best.MUSIC_CHANNEL_ID";
    private static final int NOTIFICATION_ID = 412;

    private final MusicService service;
    private final MediaControllerCompat controller;
    private final NotificationManager notificationManager;

    /**
     * The service's session token must be set already.
     */
    public MediaNotificationManager(MusicService service) throws RemoteException {
        this.service = service;
        this.controller = new MediaControllerCompat(service, service.getSessionToken());
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the notification for the session's current track and state, or updates it. Playing
     * (or buffering), the service is put in the foreground; otherwise the notification is only
     * posted. Without a track or a state nothing is shown.
     */
    public void startNotification() {
        MediaMetadataCompat metadata = controller.getMetadata();
        PlaybackStateCompat state = controller.getPlaybackState();
        if (metadata == null || state == null) {
            return;
        }
        Notification notification = createNotification(metadata, state);
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes the notification and takes the service out of the foreground.
     */
    public void stopNotification() {
        Log.debug(TAG, "stopNotification");
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private Notification createNotification(MediaMetadataCompat metadata, PlaybackStateCompat state) {
        createChannelIfNeeded();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        int actionCount = 0;
        // Previous and next follow the actions the session allows, as the player's buttons do.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(R.drawable.ic_skip_previous_white_24dp, service.getString(R.string.label_previous),
                    buttonIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
            actionCount++;
        }
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            builder.addAction(R.drawable.uamp_ic_pause_white_48dp, service.getString(R.string.label_pause),
                    buttonIntent(PlaybackStateCompat.ACTION_PAUSE));
        } else {
            builder.addAction(R.drawable.uamp_ic_play_arrow_white_48dp, service.getString(R.string.label_play),
                    buttonIntent(PlaybackStateCompat.ACTION_PLAY));
        }
        actionCount++;
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(R.drawable.ic_skip_next_white_24dp, service.getString(R.string.label_next),
                    buttonIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
            actionCount++;
        }
        int[] compactActions = new int[actionCount];
        for (int i = 0; i < actionCount; i++) {
            compactActions[i] = i;
        }

        MediaDescriptionCompat description = metadata.getDescription();
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(compactActions)
                        .setMediaSession(service.getSessionToken()))
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(controller.getSessionActivity())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap());
        return builder.build();
    }

    /**
     * A media-button broadcast to the support library's MediaButtonReceiver, which hands the key to
     * the session.
     */
    private PendingIntent buttonIntent(long action) {
        int keyCode = PlaybackStateCompat.toKeyCode(action);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(service, MediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Android 12 and later require the mutability to be stated.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(service, keyCode, intent, flags);
    }

    private void createChannelIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
