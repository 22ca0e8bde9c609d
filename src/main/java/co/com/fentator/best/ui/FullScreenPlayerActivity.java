/*
 * Full-screen player screen that connects to MusicService through a MediaBrowserCompat, then sends
 * transport commands and mirrors the session's playback state and metadata in the buttons, texts,
 * seek bar and background art. A single-thread scheduler ticks every 300 ms and posts to a
 * main-thread Handler that re-estimates the position. The seek bar's change listener then pushes
 * that position into the MusicPlayer singleton, so the synced lyrics painter follows it. The
 * browser connects in onStart and the controller callback and ticks are dropped in onStop.
 * Non-premium builds also run an ActivityAdsLoader and meter lyrics downloads through
 * hasPermission and requestPermission.
 */
package co.com.fentator.best.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.com.fentator.best.MusicService;
import co.com.fentator.best.R;
import co.com.fentator.best.player.PlaybackState;
import co.com.fentator.best.utils.BuildFlags;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.floating.FloatingWindowManager;
import co.com.fentator.commons.adds.ActivityAdsLoader;
import co.com.fentator.commons.adds.AdsStatusListener;
import co.com.fentator.commons.adds.TimeManagedAds;
import co.com.fentator.commons.utils.images.ArtCache;
import co.com.fentator.commons.utils.DeviceUtils;
import co.com.fentator.commons.utils.IntentUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.utils.RateUtils;
import co.com.fentator.commons.util.TipSheet;
import co.com.fentator.commons.polls.PollsManager;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.lyrics.toolbar.LyricsToolbar;
import co.com.fentator.lyrics.toolbar.ToastHelper;
import co.com.fentator.lyrics2.LyricLineListener;
import co.com.fentator.lyrics2.LyricsPainter;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.player.PlayerListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * As the LyricsToolbarHost, the activity answers the toolbar's permission checks with download
 * credits and offers a rewarded video or the paid app when none are left.
 */
public class FullScreenPlayerActivity extends BaseMediaActivity implements LyricsToolbar.LyricsToolbarHost {

    private static final String TAG = LogUtils.makeLogTag(FullScreenPlayerActivity.class);

    private RelativeLayout shadowLayout;
    private ImageView backgroundImage;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView playPauseButton;
    private TextView startText;
    private TextView endText;
    private SeekBar seekBar;
    private TextView line1Text;
    private TextView line2Text;
    private TextView line3Text;
    private View controllersView;
    private MenuItem hideShowMenuItem;
    private ProgressBar progressBar;

    private MediaBrowserCompat mediaBrowser;

    private Drawable pauseDrawable;
    private Drawable playDrawable;

    /**
     * Last state received from the session. updateProgress extrapolates from it and does nothing
     * while it is still null.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Description of the song on screen. addCurrentToPlaylist reads its media URI, so it is
     * expected to be set before the playlist button is used.
     */
    private MediaDescriptionCompat mediaDescription;

    /**
     * Handle of the repeating progress tick. Each startProgressUpdates cancels the old one first,
     * so at most one is scheduled at a time.
     */
    private ScheduledFuture<?> progressTask;
    private ImageView addToPlaylistButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private LyricsPainter lyricsView;
    private LyricsToolbar lyricsToolbar;
    private ActivityAdsLoader adsLoader;
    private TipSheet tutorial;

    /**
     * URI of the art most recently requested. Async fetch results for any other URI are dropped,
     * so a slow fetch for an earlier song cannot replace the current background.
     */
    private String currentIconUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tutorial = new PlayerTutorial(this);
        IntentUtils.prepareActivity(this);
        setContentView(R.layout.activity_full_player);

        initializeToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Must run before handleIncomingIntent below, because updateMediaDescription calls
        // lyricsView.reloadLyrics.
        setupLyrics();

        backgroundImage = findViewById(R.id.background_image);
        shadowLayout = findViewById(R.id.image_shadow_layout);
        pauseDrawable = ContextCompat.getDrawable(this, R.drawable.uamp_ic_pause_white_48dp);
        playDrawable = ContextCompat.getDrawable(this, R.drawable.uamp_ic_play_arrow_white_48dp);
        playPauseButton = findViewById(R.id.play_pause);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        startText = findViewById(R.id.startText);
        endText = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        line1Text = findViewById(R.id.line1);
        line2Text = findViewById(R.id.line2);
        line3Text = findViewById(R.id.line3);
        progressBar = findViewById(R.id.progressBar1);
        controllersView = findViewById(R.id.controllers);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls();
                controls.skipToNext();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls();
                controls.skipToPrevious();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no state yet the tap is ignored, since there is no way to tell whether to
                // play or pause.
                PlaybackStateCompat stateObj = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getPlaybackState();
                if (stateObj == null) {
                    return;
                }
                final MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls();
                int state = stateObj.getState();

                // Pause the current song if playing
                if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING) {
                    controls.pause();
                    // Ticks stop at once rather than waiting for the paused state to come back
                    // through controllerCallback.
                    stopProgressUpdates();
                    // Resume current song when paused
                } else if (state == PlaybackStateCompat.STATE_PAUSED ||
                        state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE) {
                    controls.play();
                    startProgressUpdates();
                } else {
                    LogUtils.debug(TAG, "onClick with state ", stateObj.getState());
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic changes too, because fromUser is never checked.
                // Every 300 ms progress tick therefore pushes the time into the player, redraws
                // the lyrics and may show an interstitial. Progress is in milliseconds, and the
                // player gets seconds (e.g. 61999 gives 61.999).
                startText.setText(DateUtils.formatElapsedTime(progress / 1000));
                // The same singleton is read as a PlaybackState here to set its time, and as a
                // MusicPlayer elsewhere.
                PlaybackState player = (PlaybackState) MusicPlayer.getInstance();
                player.setShowTranslations(player.getShowTranslations());
                player.setCurrentTime(progress / 1000.0);
                lyricsView.scheduleRedraw();
                if (!BuildFlags.isPremium()) {
                    showInterstitialIfNeeded();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping ticks while dragging keeps updateProgress from pulling the thumb back
                // to the playing position.
                stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds, the same unit seekTo takes. Ticks restart even when
                // paused, and in that state updateProgress reads the time back from MusicPlayer.
                MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls().seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });
        // Only on a fresh start: after recreation, the session's metadata arrives through
        // connectController instead.
        if (savedInstanceState == null) {
            handleIncomingIntent(getIntent());
        }
        // Created here but connected in onStart and disconnected in onStop.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), browserConnectionCallback, null);

        shuffleButton = findViewById(R.id.shuffle);
        // The icon first comes from the stored setting, before any session reports its shuffle
        // mode.
        updateShuffleIcon(PlayerSettings.getInstance().isShuffle());
        addToPlaylistButton = findViewById(R.id.addToPlaylist);
        repeatButton = findViewById(R.id.repeat);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored setting is flipped and saved before the session is told. The
                // session's answer comes back through onShuffleModeChanged, which redraws the same
                // icon.
                boolean shuffle = !PlayerSettings.getInstance().isShuffle();
                updateShuffleIcon(shuffle);
                PlayerSettings.getInstance().setShuffle(shuffle);
                MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls().setShuffleMode(!shuffle ? PlaybackStateCompat.SHUFFLE_MODE_NONE : PlaybackStateCompat.SHUFFLE_MODE_ALL);
                ToastHelper.showStringResource(FullScreenPlayerActivity.this, shuffle ?
                        R.string.shuffle_enabled : R.string.shuffle_disabled);
            }
        });

        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCurrentToPlaylist();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if (!BuildFlags.isPremium()) {
            // Ads are set up only for non-premium builds. The lifecycle methods below repeat the
            // same premium check before touching adsLoader.
            adsLoader = new ActivityAdsLoader(this).setBannerInfo(R.id.adView, "ADDS_DEFAULT_BANNER")
                    .setInterstitialId("ADDS_DEFAULT_INTERSTITIAL")
                    .setVideoId("ADDS_DEFAULT_VIDEO_REWARD")
                    .setInitialComponents(1);
            adsLoader.setAdsStatusListener(new AdsStatusListener() {
                @Override
                public void onVideoRewarded() {
                    // A watched video restores the default number of download credits and retries
                    // the download the toolbar was asked for.
                    PlayerSettings.getInstance().setAvailableDownloads(PlayerSettings.getInstance().getDefaultDownloads());
                    lyricsToolbar.onDownloadNextClicked();
                }
            });
            adsLoader.execute();
        }
    }

    /**
     * Returns quietly until the button is bound. The off state uses the down-arrow drawable.
     */
    private void updateShuffleIcon(boolean shuffle) {
        if (shuffleButton == null) return;
        shuffleButton.setImageResource(shuffle ? R.drawable.baseline_shuffle_white_36 :
                R.drawable.baseline_arrow_downward_white_36);
    }

    private void addCurrentToPlaylist() {
        MediaItemView.showAddToPlaylistDialog(this, Arrays.asList(mediaDescription.getMediaUri().toString()));
    }

    /**
     * An interstitial is considered only for synced lyrics shown without translations, and only
     * once playback is past the first line by five default line durations. For example, with the
     * first line at 10.0 s and a line duration d, the check passes once the time exceeds 10.0 +
     * 5d. It runs on every progress change and on resume, so how often an ad really appears is
     * left to adsLoader.
     */
    private void showInterstitialIfNeeded() {
        MusicPlayer musicPlayer = MusicPlayer.getInstance();
        Lyrics lyrics = musicPlayer.getLyrics();
        if (lyrics != null && lyrics.isSynced() && !musicPlayer.getShowTranslations()) {
            if (musicPlayer.getCurrentTime() > lyrics.getFirstLineTime() + 5.0 * Lyrics.DEFAULT_LINE_DURATION) {
                adsLoader.checkAndShowInterstitial();
            }
        }
    }

    /**
     * Builds the controller from the browser's session token, registers for changes and then pulls
     * the current state once, because the callback reports only later changes.
     */
    private void connectController(MediaSessionCompat.Token token) throws RemoteException {
        final MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        if (mediaController.getMetadata() == null) {
            // With no metadata yet, the session is asked to prepare so that it loads something to
            // show.
            mediaController.getTransportControls().prepare();
        }
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(controllerCallback);

        // Finish building the UI
        final PlaybackStateCompat state = mediaController.getPlaybackState();
        // Must come before updateProgress, which reads the playbackState field set here.
        updatePlaybackState(state);
        final MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            updateMediaDescription(metadata.getDescription());
            updateDuration(metadata);
        }
        updateProgress();
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
                state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            // updatePlaybackState may already have started ticks for STATE_PLAYING.
            // startProgressUpdates cancels any old task, so this still leaves one.
            startProgressUpdates();
        }
    }

    /**
     * Takes a description passed by the launching screen. With no such extra, the texts stay empty
     * until the session's metadata arrives.
     */
    private void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        MediaDescriptionCompat description = intent.getParcelableExtra(
                "co.com.fentator.best.CURRENT_MEDIA_DESCRIPTION");

        if (description != null) {
            updateMediaDescription(description);
        }
    }

    private void startProgressUpdates() {
        // Cancelling first keeps a single repeating task even when play, seek and state callbacks
        // all start updates.
        stopProgressUpdates();
        // After onDestroy shuts the scheduler down, new tasks would be rejected, so scheduling is
        // skipped.
        if (!scheduler.isShutdown()) {
            progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The scheduler thread only posts. updateProgress touches views, so it runs on
                    // the main thread through mHandler.
                    mHandler.post(progressRunnable);
                }
            },
                    100,
                    PROGRESS_UPDATE_INTERVAL,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            // Passing false lets a tick already running finish. That tick only posts, so at most
            // one queued progressRunnable can still run after cancelling.
            progressTask.cancel(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mediaBrowser != null) {
            mediaBrowser.connect();
        }
        if (!DeviceUtils.isWindowModeUnavailable(this)) {
            FloatingWindowManager.getInstance().onActivityStart(this);
        }
        // Reloads the lyrics and toolbar on every start, picking up any lyrics change that came
        // while the screen was stopped.
        playbackListener.onLyricsChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        MediaControllerCompat ctrl = MediaControllerCompat.getMediaController(this);
        if (ctrl != null) {
            ctrl.unregisterCallback(controllerCallback);
        }
        // The state stops arriving here, so the ticks stop too: they would move the player's time
        // on from a stale state. The controller's reconnection in onStart starts them again.
        stopProgressUpdates();

        PlayerSettings settings = PlayerSettings.getInstance();
        // The floating-window manager is used only where window mode is available, the same check
        // used in onStart, onBackPressed and the menu.
        if (!DeviceUtils.isWindowModeUnavailable(this)) {
            // On stop, the floating window either gets the stop event or is dismissed, depending on
            // isAutoShowComponent.
            if (settings.isAutoShowComponent()) {
                FloatingWindowManager.getInstance().onActivityStop(this);
            } else {
                FloatingWindowManager.getInstance().dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (!BuildFlags.isPremium()) {
            // Premium builds never create adsLoader, so each ads call sits behind the same check.
            adsLoader.onDestroy(this);
        }
        super.onDestroy();
        // Pairs with addListener in setupLyrics, so the player singleton stops calling into this
        // activity.
        MusicPlayer.getInstance().removeListener(playbackListener);
        stopProgressUpdates();
        // Once shut down, startProgressUpdates becomes a no-op for the rest of this instance.
        scheduler.shutdown();
    }

    @Override
    public void onPause() {
        if (!BuildFlags.isPremium()) {
            adsLoader.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!BuildFlags.isPremium()) {
            adsLoader.checkAndShowBanner();
            adsLoader.onResume(this);
            showInterstitialIfNeeded();
        }
        super.onResume();

        // Each resume shows either the tutorial or the polls, never both.
        if (tutorial.canShow() && !BuildFlags.isTutorialDisabled()) {
            Log.info(TAG, "Showing tutorial");
            tutorial.show();
        } else {
            PollsManager.validateAndShowPolls(this);
        }
    }

    /**
     * Uses the cached art first, then the bitmap carried in the description, and only then starts
     * an async fetch. With no icon URI the previous background is left as it is.
     */
    private void updateBackground(MediaDescriptionCompat description) {
        if (description.getIconUri() == null) {
            return;
        }
        final PlayerSettings settings = PlayerSettings.getInstance();
        // Set before the fetch starts, so the URI check in onFetched compares against the latest
        // request.
        currentIconUri = description.getIconUri().toString();
        Bitmap bitmap = null;
        ArtCache cache = ArtCache.getInstance();
        bitmap = cache.getCachedImage(currentIconUri);
        if (bitmap == null) {
            bitmap = description.getIconBitmap();
        }

        if (bitmap != null) {
            backgroundImage.setImageBitmap(bitmap);
            shadowLayout.setBackgroundResource(settings.isDarkShadowEnabled() ?
                    R.drawable.gradient_fullscreen_semitrasparent :
                    R.drawable.gradient_fullscreen_trasparent);
        } else {
            cache.fetch(currentIconUri, new ArtCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                    if (artUrl.equals(currentIconUri)) {
                        backgroundImage.setImageBitmap(bitmap);
                        shadowLayout.setBackgroundResource(settings.isDarkShadowEnabled() ?
                                R.drawable.gradient_fullscreen_semitrasparent :
                                R.drawable.gradient_fullscreen_trasparent);
                    }
                }

                @Override
                public void onError(String artUrl, Exception e) {
                    // Errors go through onFetched with a null bitmap, so a failed fetch for the
                    // current URI clears the background image.
                    onFetched(artUrl, null, null);
                }
            });
        }
    }

    /**
     * Null descriptions are ignored. Otherwise the titles, background and lyrics are all refreshed
     * for the new song.
     */
    private void updateMediaDescription(MediaDescriptionCompat description) {
        if (description == null) {
            return;
        }
        LogUtils.debug(TAG, "updateMediaDescription called ");
        mediaDescription = description;
        line1Text.setText(description.getTitle());
        line2Text.setText(description.getSubtitle());
        if (PlayerSettings.getInstance().isBackgroundImageEnabled()) {
            updateBackground(description);
        } else {
            // With background images turned off in settings, any earlier art is cleared.
            backgroundImage.setImageBitmap(null);
        }
        lyricsView.reloadLyrics();
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        LogUtils.debug(TAG, "updateDuration called ");
        // Duration is in milliseconds and becomes the seek bar's max. For example, 215000 sets max
        // 215000, and the end text shows 215 seconds.
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        seekBar.setMax(duration);
        endText.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    /**
     * Null states are ignored and keep the last known state. Otherwise the state is stored for
     * updateProgress, and buttons, progress spinner and ticks are set to match.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        playbackState = state;

        MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(this);
        // line3 shows the cast device name when the session's extras carry one, and is emptied
        // when they carry none.
        if (controllerCompat != null && controllerCompat.getExtras() != null) {
            String castName = controllerCompat.getExtras().getString("co.com.fentator.best.CAST_NAME");
            String castText = castName == null ? "" : getResources()
                    .getString(R.string.casting_to_device, castName);
            line3Text.setText(castText);
        }

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(pauseDrawable);
                startProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playDrawable);
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playDrawable);
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                playPauseButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Buffering overwrites the cast text set above with the loading text until the
                // next state comes in.
                line3Text.setText(R.string.loading);
                stopProgressUpdates();
                break;
            default:
                LogUtils.debug(TAG, "Unhandled state ", state.getState());
        }

        // Next and previous stay visible only while the session advertises those actions in its
        // bit mask.
        nextButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0 ?
                        View.INVISIBLE : View.VISIBLE);

        prevButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0 ?
                        View.INVISIBLE : View.VISIBLE);
        lyricsView.resetScroll();
    }

    /**
     * While playing, the position is extrapolated from the session's last report, for example
     * 60000 ms reported 1500 ms ago at speed 1.0 gives 61500. Otherwise it comes from
     * MusicPlayer's time in seconds, truncated to whole seconds, so 61.9 gives 61000. Setting the
     * progress fires the seek bar listener, which writes the value back into the player and
     * redraws the lyrics.
     */
    private void updateProgress() {
        if (playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // Estimate the current position from the time elapsed since the last
            // position update and the playback speed.
            int timeDelta = (int) (SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime());
            currentPosition += timeDelta * playbackState.getPlaybackSpeed();
        } else {
            currentPosition = ((long) (MusicPlayer.getInstance().getCurrentTime())) * 1000;
        }
        seekBar.setProgress((int) currentPosition);
    }

    /**
     * Period of the progress tick in milliseconds. The first tick comes 100 ms after scheduling.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 300;
    private final Handler mHandler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Owned by this activity and shut down in onDestroy.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Registered in connectController and removed in onStop, so it sees session changes only while
     * the screen is started.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    LogUtils.debug(TAG, "onPlaybackstate changed", state);
                    updatePlaybackState(state);
                }

                @Override
                public void onMetadataChanged(final MediaMetadataCompat metadata) {
                    if (metadata != null) {
                        updateMediaDescription(metadata.getDescription());
                        updateDuration(metadata);
                    }
                    if (!BuildFlags.isPremium()) {
                        // Each metadata change also gives the banner a chance to show again.
                        adsLoader.checkAndShowBanner();
                    }
                }

                @Override
                public void onShuffleModeChanged(int shuffleMode) {
                    updateShuffleIcon(shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL);
                }

                @Override
                public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                    // A queue change redraws the icon from the stored setting rather than from the
                    // session.
                    PlayerSettings settings = PlayerSettings.getInstance();
                    updateShuffleIcon(settings.isShuffle());
                }
            };

    /**
     * Once the browser connects, the session token is turned into a controller. A failure is only
     * logged, and the screen stays without a controller.
     */
    private final MediaBrowserCompat.ConnectionCallback browserConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    LogUtils.debug(TAG, "onConnected");
                    try {
                        connectController(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        LogUtils.error(TAG, "could not connect media controller", e);
                    }
                }
            };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Search, remove and add are hidden on this screen. The window-mode item shows only where
        // floating windows are available.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_remove).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_change_window_status).setVisible(!DeviceUtils.isWindowModeUnavailable(this));

        hideShowMenuItem = menu.findItem(R.id.action_hide_show_mediabar);
        hideShowMenuItem.setTitle(R.string.action_hide_mediabar);
        hideShowMenuItem.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Settings dismisses the floating window before the base class handles the
            // item.
            if (!DeviceUtils.isWindowModeUnavailable(this)) {
                FloatingWindowManager.getInstance().dismiss();
            }
        }

        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_change_window_status) {
            if (!DeviceUtils.isWindowModeUnavailable(this)) {
                // Switches to floating mode and closes this screen.
                FloatingWindowManager.getInstance().switchMode();
                finish();
                return true;
            }
        }

        if (item.getItemId() == R.id.action_hide_show_mediabar) {
            // Toggles the control bar between visible and gone, with the item title naming the
            // next action. This branch doesn't return early, so the method still ends with false.
            if (controllersView.getVisibility() == View.GONE) {
                controllersView.setVisibility(View.VISIBLE);
                hideShowMenuItem.setTitle(R.string.action_hide_mediabar);
            } else {
                controllersView.setVisibility(View.GONE);
                hideShowMenuItem.setTitle(R.string.action_show_mediabar);
            }
        }

        if (item.getItemId() == R.id.action_rate_me) {
            RateUtils.showRateDialog(this);
            return true;
        }
        return false;
    }

    /**
     * Binds the lyrics painter to the list view, builds the toolbar with this activity as host and
     * registers the player listener that onDestroy removes.
     */
    private void setupLyrics() {
        ListView listview = findViewById(R.id.lyrics_content);
        lyricsView = new LyricsPainter(this);
        lyricsView.attach(listview, R.layout._lyrics_view_item, R.id.lyrics_native, R.id.lyrics_translation, null, new LyricLineListener() {
            @Override
            public void onLineClicked(int line) {
                LogUtils.debug(TAG, "Line " + line + " clicked");
                MusicPlayer player = MusicPlayer.getInstance();
                // Tapping a line seeks only when lyrics are synced, to the line's time in
                // milliseconds, e.g. 12.8 s seeks to 12800 ms.
                if (!player.getLyrics().isSynced()) {
                    return;
                }

                double newTime = player.getLyrics().getLineTime(line);
                // setProgress clamps to the seek bar's range, and seekTo reads the clamped value
                // back, so a line past the known duration seeks to the end.
                seekBar.setProgress((int) Math.round(newTime * 1000));
                MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).getTransportControls().seekTo(seekBar.getProgress());
            }
        });

        lyricsView.setStyles(
                IntentUtils.getTextStyle(this, R.style.LyricsText),
                IntentUtils.getTextStyle(this, R.style.LyricsText_Highlighted),
                IntentUtils.getTextStyle(this, R.style.LyricsText_Edit),
                getResources().getColor(android.R.color.black));

        lyricsToolbar = new LyricsToolbar(this, null);
        lyricsToolbar.setHost(this);

        MusicPlayer.getInstance().addListener(playbackListener);
        if (!DeviceUtils.isWindowModeUnavailable(this)) {
            // Window manager set up here once per creation, where window mode is available.
            FloatingWindowManager.getInstance().initialize();
        }
    }

    /**
     * Gets MusicPlayer events. Only song and lyrics changes do anything here.
     */
    PlayerListener playbackListener = new PlayerListener() {
        @Override
        public void onTimeChanged() {
        }

        @Override
        public void onPlayStatusChanged() {
        }

        @Override
        public void onSongChanged(SongInfo anOldSong, SongInfo aNewSong) {
            if (!BuildFlags.isPremium()) {
                // Each new song lets an interstitial be shown again.
                TimeManagedAds.allowShowingInterstitial();
            }
            MusicPlayer musicPlayer = MusicPlayer.getInstance();
            Lyrics lyrics = musicPlayer.getLyrics();

            if (lyrics != null && !lyrics.isError()) {
                // Unsynced lyrics switch to translations view, and synced ones to the original
                // text. Lyrics that are missing or failed leave the mode unchanged.
                musicPlayer.setShowTranslations(!lyrics.isSynced());
            }
            lyricsToolbar.setVisible(false);
        }

        @Override
        public void onLyricsChanged() {
            // Posted to the UI thread so the player can report changes from any thread. The null
            // checks allow calls before setupLyrics has built the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lyricsToolbar != null) {
                        lyricsToolbar.onLyricsReloaded();
                    }
                    if (lyricsView != null) {
                        lyricsView.reloadLyrics();
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        if (!DeviceUtils.isWindowModeUnavailable(this)) {
            FloatingWindowManager.getInstance().dismiss();
        }

        super.onBackPressed();
    }

    /**
     * Premium always has permission. Otherwise each grant spends one credit, so with one credit
     * left the first call returns true and stores 0, and the next returns false.
     */
    @Override
    public boolean hasPermission() {
        if (BuildFlags.isPremium()) {
            return true;
        }
        if (PlayerSettings.getInstance().getAvailableDownloads() > 0) {
            PlayerSettings.getInstance().setAvailableDownloads(PlayerSettings.getInstance().getAvailableDownloads() - 1);
            return true;
        }
        return false;
    }

    @Override
    public void requestPermission() {
        // All three buttons share rewardDialogListener. Cancel has no branch there, so it only
        // closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.video_reward_message))
                .setPositiveButton(R.string.view_video_reward, rewardDialogListener)
                .setNegativeButton(R.string.buy_paid, rewardDialogListener)
                .setNeutralButton(android.R.string.cancel, rewardDialogListener)
                .show();
    }

    DialogInterface.OnClickListener rewardDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                // The reward itself comes back through onVideoRewarded in onCreate, which restores
                // credits and retries the download.
                adsLoader.checkAndShowVideoReward("ADDS_DEFAULT_VIDEO_REWARD");
            } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                // The store page opened is for this package's name with every "_free" removed.
                String packageName = getPackageName().replace("_free", "");
                IntentUtils.openAppInStore(FullScreenPlayerActivity.this, packageName);
            }
        }
    };


}
