package co.com.fentator.best.playback;

import android.content.res.Resources;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import co.com.fentator.best.R;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.commons.util.Log;
import co.com.fentator.music.MediaIdCodec;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The play queue: the playable songs of the list a song was picked from, in list order or
 * shuffled, and the position of the song playing. Queue ids are the songs' places in the list, so
 * they stay the same when the order changes.
 */
public class QueueManager {
    private static final String TAG = LogUtils.makeLogTag(QueueManager.class);

    private final MusicProvider musicProvider;
    private final Resources resources;
    private final QueueListener listener;
    private final Random random = new Random();

    private boolean shuffle;
    /**
     * The queue in list order; playingQueue is this or a shuffled copy.
     */
    private List<MediaSessionCompat.QueueItem> listOrder = new ArrayList<>();
    private List<MediaSessionCompat.QueueItem> playingQueue = new ArrayList<>();
    private int currentIndex = -1;
    private String queueTitle;

    public QueueManager(MusicProvider musicProvider, boolean shuffle, Resources resources, QueueListener listener) {
        this.musicProvider = musicProvider;
        this.shuffle = shuffle;
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * Makes the queue from the list that mediaId (a song's full media id) belongs to, with that
     * song current. A shuffled queue starts with that song.
     */
    public void setQueueFromMusic(String mediaId) {
        String listId = MediaIdCodec.encode(null, MediaIdCodec.getCategories(mediaId));
        Log.debug(TAG, "setQueueFromMusic " + mediaId + " from list " + listId);
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : musicProvider.getMediaItems(listId, resources)) {
            if (item.isPlayable()) {
                items.add(new MediaSessionCompat.QueueItem(item.getDescription(), items.size()));
            }
        }
        listOrder = items;
        playingQueue = shuffle ? shuffled(items, mediaId) : new ArrayList<>(items);
        currentIndex = indexOf(mediaId);
        queueTitle = titleFor(listId);
        listener.onQueueUpdated(queueTitle, playingQueue);
        updateMetadata();
    }

    /**
     * Moves the current position by amount. A move past either end of the queue changes nothing
     * and returns false.
     */
    public boolean skipQueuePosition(int amount) {
        int index = currentIndex + amount;
        if (currentIndex < 0 || index < 0 || index >= playingQueue.size()) {
            Log.debug(TAG, "Cannot skip " + amount + " from " + currentIndex + " in a queue of " + playingQueue.size());
            return false;
        }
        currentIndex = index;
        return true;
    }

    /**
     * Makes the item with this queue id current and tells the listener. Returns false when the
     * queue has no such item.
     */
    public boolean setCurrentQueueItem(long queueId) {
        for (int i = 0; i < playingQueue.size(); i++) {
            if (playingQueue.get(i).getQueueId() == queueId) {
                currentIndex = i;
                listener.onQueueIndexChanged(i);
                return true;
            }
        }
        return false;
    }

    public boolean hasNext() {
        return currentIndex >= 0 && currentIndex < playingQueue.size() - 1;
    }

    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    /**
     * The current item, or null with an empty queue.
     */
    public MediaSessionCompat.QueueItem getCurrentMusic() {
        if (currentIndex < 0 || currentIndex >= playingQueue.size()) {
            return null;
        }
        return playingQueue.get(currentIndex);
    }

    /**
     * Shuffles the queue, with the current song first, or puts it back in list order. The current
     * song stays current.
     */
    public void setShuffleMode(boolean shuffle) {
        this.shuffle = shuffle;
        if (listOrder.isEmpty()) {
            return;
        }
        MediaSessionCompat.QueueItem current = getCurrentMusic();
        String currentId = current == null ? null : current.getDescription().getMediaId();
        playingQueue = shuffle ? shuffled(listOrder, currentId) : new ArrayList<>(listOrder);
        currentIndex = indexOf(currentId);
        listener.onQueueUpdated(queueTitle, playingQueue);
    }

    /**
     * Gives the listener the current song's track, or reports that there is none.
     */
    public void updateMetadata() {
        MediaSessionCompat.QueueItem current = getCurrentMusic();
        MediaTrack track = current == null ? null : findTrack(musicProvider, current.getDescription().getMediaId());
        if (track == null) {
            listener.onMetadataError();
            return;
        }
        listener.onMetadataChanged(track);
    }

    /**
     * The library track that a full media id names (its leaf is the track's id), or null.
     */
    static MediaTrack findTrack(MusicProvider musicProvider, String mediaId) {
        String trackId = mediaId == null ? null : MediaIdCodec.getPayload(mediaId);
        if (trackId == null) {
            return null;
        }
        for (MediaTrack track : musicProvider.getTracks()) {
            if (trackId.equals(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                return track;
            }
        }
        return null;
    }

    private List<MediaSessionCompat.QueueItem> shuffled(List<MediaSessionCompat.QueueItem> items, String firstMediaId) {
        List<MediaSessionCompat.QueueItem> result = new ArrayList<>(items);
        Collections.shuffle(result, random);
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getDescription().getMediaId().equals(firstMediaId)) {
                result.add(0, result.remove(i));
                break;
            }
        }
        return result;
    }

    private int indexOf(String mediaId) {
        for (int i = 0; i < playingQueue.size(); i++) {
            if (playingQueue.get(i).getDescription().getMediaId().equals(mediaId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A list inside a category reads "<format> name"; a category reads its own label.
     */
    private String titleFor(String listId) {
        String[] parts = MediaIdCodec.getCategories(listId);
        String title = parts[parts.length - 1];
        if (parts.length > 1) {
            return String.format(resources.getString(R.string.browse_musics_by_listType_subtitle), title);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_TITLE)) {
            return resources.getString(R.string.drawer_allmusic_title);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
            return resources.getString(R.string.browse_artists);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_ALBUM)) {
            return resources.getString(R.string.browse_albums);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_GENRE)) {
            return resources.getString(R.string.browse_genres);
        } else if (title.equals("android.media.metadata.FOLDERS")) {
            return resources.getString(R.string.browse_folders);
        } else if (title.equals("android.media.metadata.PLAY_LIST")) {
            return resources.getString(R.string.drawer_playlists_title);
        }
        return title;
    }

    public interface QueueListener {
        void onMetadataChanged(MediaTrack currentMusic);

        void onMetadataError();

        void onQueueIndexChanged(int queueIndex);

        void onQueueUpdated(String title, List<MediaSessionCompat.QueueItem> newQueue);
    }
}
