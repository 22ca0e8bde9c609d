/*
 * Builds and fills the rows of the media lists and offers the add-to-playlist chooser. createView
 * reuses the holder kept in a row's tag and sets the title, localized through a string resource
 * when one exists. It also sets the add or remove button and an icon chosen by getMediaItemType,
 * then loads album art through ArtCache for some types. getMediaItemType classifies an item as
 * browsable, playable, current and paused, current and playing, or folder, reading the session
 * controller through getPlaybackState. The tint lists and the open playlist dialog are static and
 * shared by all calls.
 */
package co.com.fentator.best.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.fentator.best.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.commons.utils.IntentUtils;
import co.com.fentator.commons.util.dialog.DialogBuilder;
import co.com.fentator.commons.util.dialog.DialogListener;
import co.com.fentator.commons.utils.images.ArtCache;
import co.com.fentator.music.MediaIdCodec;
import co.com.fentator.music.MediaTrack;
import co.com.fentator.music.MusicProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper methods for inflating and filling the media list item views.
 */
public class MediaItemView {

    /**
     * View references kept for each row; createView looks them up again even for a reused holder.
     */
    ImageView playEqIcon;
    ImageView playEqBitmap;
    TextView titleView;
    TextView descriptionView;
    TextView subDescription;
    ImageView deleteButton;
    /**
     * At most one chooser is kept, because showing a new one dismisses the previous one.
     */
    private static AlertDialog playlistDialog;

    /**
     * isInPlaylistContext decides whether the add or remove button can show at all.
     */
    static View createView(final Activity activity, View convertView, ViewGroup parent, final MediaListItem item, boolean isInPlaylistContext) {

        if(idleTint == null || playingTint == null){
            initTints(activity);
        }
        MediaItemView holder;
        // A new row stores its holder as the tag; a recycled row gets the holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.media_list_item, parent, false);
            holder = new MediaItemView();
            convertView.setTag(holder);
        } else {
            holder = (MediaItemView) convertView.getTag();
        }

        holder.playEqIcon = convertView.findViewById(R.id.play_eq);
        holder.playEqBitmap = convertView.findViewById(R.id.play_eq_bitmap);
        holder.titleView = convertView.findViewById(R.id.title);
        holder.descriptionView = convertView.findViewById(R.id.description);
        holder.subDescription = convertView.findViewById(R.id.sub_description);
        holder.deleteButton = convertView.findViewById(R.id.delete_list_item);

        MediaDescriptionCompat desc = item.getMediaItem().getDescription();
        CharSequence title = desc.getTitle();
        // A playlist name with a "playlist_" string resource is shown localized; a missing
        // resource throws and the raw title stays.
        try {
            title = IntentUtils.getStringByName(activity, "playlist_" + title);
        } catch (Exception ignore) {
            title = desc.getTitle();
        }
        holder.titleView.setText(title);
        holder.descriptionView.setText(desc.getSubtitle());
        holder.subDescription.setText(desc.getDescription());
        int type = getMediaItemType(activity, item);

        boolean isPlaylist = item.getMediaItem().getMediaId().contains("android.media.metadata.PLAY_LIST");
        // Same rule as selection in BrowseFragment: hidden for folders and for browsable rows
        // outside playlists.
        holder.deleteButton.setVisibility(isInPlaylistContext && type != 4 &&
                (isPlaylist || type != 0) ? View.VISIBLE : View.GONE);
        // Remove icons for ids with the playlist key and add icons otherwise, filled when selected
        // and outlined when not; a selected song inside a playlist gets the filled remove icon.
        int icon = (isPlaylist) ?
                item.isSelected() ? R.drawable.baseline_remove_circle_white_18 : R.drawable.baseline_remove_circle_outline_white_18 :
                item.isSelected() ? R.drawable.baseline_add_circle_white_18 : R.drawable.baseline_add_circle_outline_white_18;
        holder.deleteButton.setImageDrawable(activity.getResources().getDrawable(icon));

        // Type 0 has no icon, so the icon view is hidden.
        Drawable drawable = getIconForType(activity, type);
        if(drawable != null) {
            holder.playEqIcon.setImageDrawable(drawable);
            holder.playEqIcon.setVisibility(View.VISIBLE);
            holder.playEqBitmap.setVisibility(View.GONE);
        } else {
            holder.playEqIcon.setVisibility(View.GONE);
        }

        MusicProvider provider = UAMPApplication.getMusicProvider(activity);
        // A root category row has a one-part id and no leaf: no value to count songs of or path
        // to split. Songs under "All music" also have one part, but a leaf.
        switch (MediaIdCodec.getCategories(desc.getMediaId()).length > 1
                || !MediaIdCodec.hasNoPayload(desc.getMediaId()) ? type : -1) {
            // A browsable value, such as one artist. The first category and the title name the
            // group; its song count is shown and its tracks' cached album art is tried in order.
            case 0:
                String[] categories = MediaIdCodec.getCategories(desc.getMediaId());
                int count = provider.getItemCount(categories[0], desc.getTitle().toString());
                holder.descriptionView.setText(String.format(activity.getString(R.string.songs_count), count));
                holder.subDescription.setVisibility(View.GONE);
                loadIcons(holder, getAlbumArtUris(UAMPApplication.getMusicProvider(activity).getItems(categories[0], desc.getTitle().toString())));
                break;
            // A single icon URI when present, else an empty array.
            case 1:
                loadIcons(holder, desc.getIconUri() == null ? new String[0] : new String[]{desc.getIconUri().toString()});
                break;
            // loadIcons hides the icon view, so it is shown again to keep the animated equalizer
            // over the art. Type 2 has no case: the paused icon set above stays and no art is
            // loaded.
            case 3:
                loadIcons(holder, desc.getIconUri() == null ? new String[0] : new String[]{desc.getIconUri().toString()});
                holder.playEqIcon.setVisibility(View.VISIBLE);
                break;
            // The second part is a path: its last segment becomes the title and the rest the
            // description, so "/music/rock" shows rock over /music. The path must contain a slash,
            // or substring(0, -1) throws.
            case 4:
                String[] uri = MediaIdCodec.getCategories(desc.getMediaId());
                holder.titleView.setText(uri[1].substring(uri[1].lastIndexOf("/") + 1));
                holder.descriptionView.setText(uri[1].substring(0, uri[1].lastIndexOf("/")));
                holder.subDescription.setVisibility(View.GONE);
                break;
        }
        // The computed type is kept on the row under its own tag key.
        convertView.setTag(R.id.tag_mediaitem_state_cache, type);
        return convertView;
    }

    private static ColorStateList playingTint;
    private static ColorStateList idleTint;

    /**
     * Colours for non-playing and playing icons, read once and then reused.
     */
    private static void initTints(Context context) {
        idleTint = ColorStateList.valueOf(context.getResources().getColor(R.color.media_item_icon_not_playing));
        playingTint = ColorStateList.valueOf(context.getResources().getColor(R.color.media_item_icon_playing));
    }

    /**
     * Type 1 gives the idle play arrow, 2 a static playing equalizer, 3 an animated one and 4 a
     * folder; 0 and any other value give null. The tints are set up here too, since this can be
     * called before createView.
     */
    public static Drawable getIconForType(Context context, int type) {

        if(idleTint == null || playingTint == null){
            initTints(context);
        }

        switch (type) {
            case 1:
                Drawable playArrow = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_black_36dp);
                DrawableCompat.setTintList(playArrow, idleTint);
                return playArrow;
            case 2:
                Drawable pause = ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(pause, playingTint);
                return pause;
            case 3:
                AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(context,
                        R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(animation, playingTint);
                // Started here so the equalizer is already animating when shown.
                animation.start();
                return animation;
            case 4:
                Drawable folder = ContextCompat.getDrawable(context, R.drawable.baseline_folder_special_black_24);
                DrawableCompat.setTintList(folder, idleTint);
                return folder;
        }
        return null;
    }

    /**
     * Returns the type of the item to show: 0 for a browsable item or the current item
     * without a usable playback state, 1 playable, 2 current item paused,
     * 3 current item playing, 4 folder.
     */
    public static int getMediaItemType(Activity activity, MediaListItem item) {

        int state = 0;
        if(item.getMediaItem().isPlayable()){
            state = 1;

            // Only the current item takes its type from the playback state, which can drop it to
            // 0.
            if (MediaIdCodec.isCurrentItem(activity, item.getMediaItem())) {
                state = getPlaybackState(activity);
            }
        } else {
            // The part before the "///" separator is the category, or the whole id when there is
            // no separator. An id like "android.media.metadata.FOLDERS///x" gives 4, and any other
            // browsable id gives 0.
            int i = item.getMediaItem().getDescription().getMediaId().indexOf("///");
            if(i < 0) i = item.getMediaItem().getDescription().getMediaId().length();
            if("android.media.metadata.FOLDERS".equals(item.getMediaItem().getDescription().getMediaId().substring(0, i))) state = 4;
        }

        return state;
    }

    /**
     * Maps the session state: playing gives 3, any other non-error state (paused, stopped,
     * buffering) gives 2, and a missing or error state gives 0. The activity must have a media
     * controller set.
     */
    public static int getPlaybackState(Activity activity) {

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        final PlaybackStateCompat stateObj = controller.getPlaybackState();
        if(stateObj != null && stateObj.getState() != PlaybackStateCompat.STATE_ERROR) {
            if(stateObj.getState() == PlaybackStateCompat.STATE_PLAYING) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    /**
     * Null tracks are skipped; the result keeps the track order.
     */
    private static String[] getAlbumArtUris(Iterable<MediaTrack> tracks) {
        ArrayList<String> uris = new ArrayList<>();
        for (MediaTrack track : tracks) {
            if (track != null) {
                uris.add(track.getString("android.media.metadata.ALBUM_ART_CACHED"));
            }
        }
        String[] arr = new String[uris.size()];
        uris.toArray(arr);
        return arr;
    }

    /**
     * Tries the URIs in order; when the first one yields no bitmap, the rest are fetched
     * recursively. For [a, b, c] with a failing, onError shows the icon view and falls back to [b,
     * c], and the recursive call hides the icon view again. When the last URI also fails, the icon
     * view stays shown and the art is cleared.
     */
    private static void loadIcons(final MediaItemView holder, final String[] uris) {
        holder.playEqIcon.setVisibility(View.GONE);
        holder.playEqBitmap.setImageBitmap(null);
        ArtCache.getInstance().fetch(uris, new ArtCache.FetchListener() {
            @Override
            public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                if (bitmap == null && uris.length > 1) {
                    String[] tail = Arrays.copyOfRange(uris, 1, uris.length);
                    loadIcons(holder, tail);
                } else {
                    holder.playEqBitmap.setImageBitmap(icon);
                }
            }

            @Override
            public void onError(String artUrl, Exception e) {
                holder.playEqIcon.setVisibility(View.VISIBLE);
                onFetched(artUrl, null, null);
            }
        });
        holder.playEqBitmap.setVisibility(View.VISIBLE);
    }

    /**
     * The chooser lists the names from getPlaylistNames minus the editable ones, with the current
     * playlist moved first; localNames holds their display labels at the same indexes.
     */
    public static void showAddToPlaylistDialog(final Activity activity, final List<String> ids) {
        final MusicProvider provider = MusicProvider.getInstance(activity);
        final List<String> playlistNames = provider.getPlaylistNames();
        playlistNames.removeAll(provider.getEditablePlaylistNames());
        String current = provider.getCurrentPlaylistName();
        if (current != null) {
            playlistNames.remove(current);
            playlistNames.add(0, current);
        }
        List<String> localNames = new ArrayList<>();
        for (String name : playlistNames) {
            try {
                localNames.add(IntentUtils.getStringByName(activity, "playlist_" + name));
            } catch (Exception ignore) {
                localNames.add(name);
            }
        }
        DialogListener listener = new DialogListener() {
            @Override
            public void onChoiceSelected(int index, List<String> additionalOptions) {
                String playlist = null;
                // A negative index means nothing was chosen. Index playlistNames.size() is the
                // extra new-name option, read from additionalOptions at that same index.
                if (index < 0) return;
                if (index != playlistNames.size()) {
                    playlist = playlistNames.get(index);
                } else {
                    playlist = additionalOptions.get(index);
                }
                MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
                Bundle bundle = new Bundle();
                bundle.putString("co.com.fentator.best.PLAYLIST_NAME", playlist);
                // A copy of ids goes into the bundle together with the chosen name.
                bundle.putStringArrayList("co.com.fentator.best.IDS", new ArrayList<>(ids));
                controller.getTransportControls().sendCustomAction("co.com.fentator.best.ADD_TO_PLAYLIST", bundle);
                Toast.makeText(activity, String.format(activity.getString(R.string.playlist_added_ok), playlist), Toast.LENGTH_SHORT).show();
            }
        };
        try {
            // Closes the previous chooser; before the first one the field is null, and the
            // exception is ignored.
            playlistDialog.dismiss();
        } catch (Exception ignore) {

        }
        playlistDialog = DialogBuilder.show(activity, listener, activity.getString(R.string.drawer_playlists_title),
                localNames.toArray(new String[]{}),
                activity.getString(R.string.dialog_list_new_element_name),
                activity.getString(R.string.dialog_list_new_element_crate));
    }
}
