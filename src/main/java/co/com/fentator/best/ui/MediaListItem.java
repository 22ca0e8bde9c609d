package co.com.fentator.best.ui;

import android.support.v4.media.MediaBrowserCompat;

/**
 * One row of a browse list: the media item and whether it is selected in selection mode.
 */
public class MediaListItem {

    private final MediaBrowserCompat.MediaItem mediaItem;
    private boolean selected;

    public MediaListItem(MediaBrowserCompat.MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaBrowserCompat.MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
