/*
 * Shows the children of one media browser node in a ListView, with swipe-to-refresh, a self-hiding
 * error banner and a multi-select mode for adding songs to playlists or removing entries from
 * them. The host activity, as BrowseListener, supplies the MediaBrowserCompat. onStart calls
 * onConnected when the browser is already connected; it resolves parentId from the arguments or
 * the browser root, sets the subtitle and re-subscribes. onChildrenLoaded then refills the adapter
 * and restores the scroll position that PlayerSettings keeps for each media id. A session
 * controller callback and a connectivity receiver redraw rows and re-check the banner, and onStop
 * undoes the subscription and both registrations. Every callback uses the views and adapter made
 * in onCreateView, so that must run first.
 */
package co.com.fentator.best.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.fentator.best.R;
import co.com.fentator.best.UAMPApplication;
import co.com.fentator.best.utils.LogUtils;
import co.com.fentator.best.utils.NetworkUtils;
import co.com.fentator.commons.permissions.PermissionUtils;
import co.com.fentator.commons.utils.IntentUtils;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.music.MediaIdCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Fragment that lists the children of a browsable media node.
 * <p>
 * Once the {@link MediaBrowserCompat} is connected, the fragment subscribes to get all
 * the children, and the {@link MediaBrowserCompat.MediaItem}'s are shown in a ListView.
 */
public class BrowseFragment extends Fragment {

    private static final String TAG = LogUtils.makeLogTag(BrowseFragment.class);

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the browser, the subtitle, clicks
     * and selection-mode changes all go through it.
     */
    private BrowseListener listener;
    private ListView listView;
    private MediaItemAdapter adapter;
    /**
     * Node whose children are shown. It is null until onConnected runs, which makes the receiver
     * ignore broadcasts and onStop skip unsubscribing.
     */
    private String parentId;
    private SwipeRefreshLayout swipeRefresh;
    private View errorView;
    private TextView errorMessage;

    /**
     * Re-checks the banner only when the online status flips. connected starts false, so with the
     * device online the first broadcast after onConnected sets it to true and updates the banner.
     * Later online broadcasts are ignored until the device goes offline.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        private boolean connected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (parentId == null) {
                return;
            }

            boolean isConnected = NetworkUtils.isOnline(context);
            if (isConnected != connected) {
                connected = isConnected;
                // Passing false shows only the offline or playback error message, so regaining the
                // connection can hide the no-connection banner.
                updateErrorVisibility(false);
            }
        }
    };

    /**
     * Redraws the rows when the session's track or playback state changes, since each row's icon
     * depends on whether it is the current item and whether it is playing.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // A null metadata change leaves the list as it is.
            if (metadata == null) {
                return;
            }
            LogUtils.debug(TAG, "Received metadata change to media ",
                    metadata.getDescription().getMediaId());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            LogUtils.debug(TAG, "Received state change: ", state);
            // The new state may enter or leave STATE_ERROR, which decides whether the playback
            // error message is shown.
            updateErrorVisibility(false);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Replaces the whole list each time children are delivered for the subscribed node.
     */
    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId,
                                             List<MediaBrowserCompat.MediaItem> children) {
                    try {
                        LogUtils.debug(TAG, "fragment onChildrenLoaded, parentId=" + parentId +
                                "  count=" + children.size());
                        // An empty node is reported with the generic loading error, unless an
                        // offline or playback error takes precedence.
                        updateErrorVisibility(children.isEmpty());
                        adapter.clear();
                        for (MediaItem item : children) {
                            adapter.add(new MediaListItem(item));
                        }
                        adapter.notifyDataSetChanged();
                        // Position saved by the scroll listener for this media id; 0 is the top,
                        // so no scrolling is needed.
                        int scroll = PlayerSettings.getInstance().getListScroll(getMediaId());
                        //Scroll to last position viewed
                        if (scroll != 0 && listView != null) {
                            listView.setSelectionFromTop(scroll, 0);
                        }
                    } catch (Throwable t) {
                        LogUtils.error(TAG, "Error on childrenloaded", t);
                    }
                    listener.onContentLoaded();
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onError(String id) {
                    LogUtils.error(TAG, "browse fragment subscription onError, id=" + id);
                    // Shows a toast and the generic banner; the refresh spinner is not stopped
                    // here.
                    Toast.makeText(getActivity(), R.string.error_loading_media,
                            Toast.LENGTH_LONG).show();
                    updateErrorVisibility(true);
                }
            };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement BrowseListener, otherwise this cast throws
        // ClassCastException while attaching.
        listener = (BrowseListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.debug(TAG, "fragment.onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        errorView = rootView.findViewById(R.id.playback_error);
        errorMessage = errorView.findViewById(R.id.error_message);

        // Created with each view; the callbacks above use it, so they rely on this having run.
        adapter = new MediaItemAdapter(getActivity());

        listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaListItem item = adapter.getItem(position);
                // In selection mode, a tap on a checkable row toggles it when the row is
                // selectable; otherwise the tap opens the item and leaves the mode. For example a
                // song (type 1) or a browsable row whose id has the playlist key is toggled, while
                // an artist row (type 0, no playlist key) or a folder (type 4) opens.
                if (adapter.isSelectionMode() && (view instanceof CheckableLinearLayout)) {
                    int type = MediaItemView.getMediaItemType(getActivity(), item);
                    // Substring test, so any id containing the playlist key counts, wherever the
                    // key appears in it.
                    boolean isPlaylist = item.getMediaItem().getMediaId().contains("android.media.metadata.PLAY_LIST");
                    // Folders (4) and, outside playlists, plain browsable items (0) are opened instead of selected
                    if (type != 4 && (isPlaylist || type != 0)) {
                        item.setSelected(!item.isSelected());
                        adapter.notifyDataSetChanged();
                    } else {
                        updateErrorVisibility(false);
                        setSelectionMode(false);
                        listener.onItemClicked(item.getMediaItem(), position);
                    }
                } else {
                    updateErrorVisibility(false);
                    listener.onItemClicked(item.getMediaItem(), position);
                }
            }
        });
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            // Every type except folder. Since folders are already excluded by the type != 4 test,
            // the rule below matches the tap rule.
            List<Integer> allowedTypes = Arrays.asList(0, 1, 2, 3);

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MediaListItem item = adapter.getItem(position);
                int type = MediaItemView.getMediaItemType(getActivity(), item);
                boolean isPlaylist = item.getMediaItem().getMediaId().contains("android.media.metadata.PLAY_LIST");
                // A long press on a selectable row enters or leaves selection mode; folders and
                // non-playlist browsable rows open as with a tap.
                if (type != 4 &&
                        (!isPlaylist || allowedTypes.contains(type)) &&
                        (isPlaylist || type != 0)) {
                    if (view instanceof CheckableLinearLayout) {
                        boolean selectionMode = adapter.isSelectionMode();
                        // A long press toggles selection mode. setSelectionMode clears all
                        // selections, so the pressed item is marked (and its row checked, as a tap
                        // checks it) only afterwards, when entering the mode.
                        setSelectionMode(!selectionMode);
                        if(!selectionMode) {
                            item.setSelected(true);
                            listView.setItemChecked(position, true);
                        }
                        return true;
                    }
                    // A selectable row that is not a checkable view leaves the long press
                    // unconsumed.
                    return false;
                } else {
                    updateErrorVisibility(false);
                    setSelectionMode(false);
                    listener.onItemClicked(item.getMediaItem(),  position);
                    return true;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int scroll = view.getFirstVisiblePosition();
                // Saved on each scroll state change under the current media id, for
                // onChildrenLoaded to restore on the next load.
                PlayerSettings.getInstance().setListScroll(getMediaId(), scroll);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_list_view);
        // The spinner shows from creation until the first onChildrenLoaded stops it.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without the audio permission the gesture asks nothing of the provider or the
                // host.
                if (PermissionUtils.isGranted(getActivity(), BaseMediaActivity.AUDIO_PERMISSION)) {
                    // Refreshes the music provider first, then lets the host react to the refresh.
                    UAMPApplication.getMusicProvider(getActivity()).refresh(null);
                    listener.onRefreshRequested();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
        LogUtils.debug(TAG, "fragment.onStart, mediaId=", parentId,
                "  onConnected=" + mediaBrowser.isConnected());

        if (mediaBrowser.isConnected()) {
            onConnected();
        }
        // Registered on each start and unregistered in onStop, so the two calls stay paired.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaBrowserCompat mediaBrowser = listener.getMediaBrowser();
        // A null parentId means onConnected never ran, so there is no subscription to drop.
        if (mediaBrowser != null && mediaBrowser.isConnected() && parentId != null) {
            mediaBrowser.unsubscribe(parentId);
        }
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        // Must match the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The id lives in the arguments bundle, which the framework keeps when the fragment is
     * recreated; null means the browser root.
     */
    public String getMediaId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("media_id");
        }
        return null;
    }

    /**
     * Replaces any previous arguments; setArguments only works before the fragment's state is
     * saved.
     */
    public void setMediaId(String mediaId) {
        Bundle args = new Bundle(1);
        args.putString("media_id", mediaId);
        setArguments(args);
    }

    // Called when the MediaBrowser is connected; onStart() calls it when the
    // connection is already established.
    public void onConnected() {
        // A detached fragment has no host to ask for the browser.
        if (isDetached()) {
            return;
        }
        parentId = getMediaId();
        if (parentId == null) {
            parentId = listener.getMediaBrowser().getRoot();
        }
        updateSubtitle();

        // Dropping any earlier subscription first keeps repeated calls, such as one from each
        // onStart, from stacking callbacks; subscribing then delivers a fresh onChildrenLoaded.
        listener.getMediaBrowser().unsubscribe(parentId);
        listener.getMediaBrowser().subscribe(parentId, subscriptionCallback);

        // Add MediaController callback so we can redraw the list when metadata changes:
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.registerCallback(controllerCallback);
        }
    }

    /**
     * Picks one message in order of priority: no connection, then a playback error that has a
     * message (metadata must be present too), then the generic loading error if forceError is set;
     * otherwise the banner is hidden. For example, when the device is online and the session is in
     * STATE_ERROR with a message, that message shows even with forceError false. A shown banner
     * hides itself after 3000 ms.
     */
    private void updateErrorVisibility(boolean forceError) {
        boolean showError;
        if (!NetworkUtils.isOnline(getActivity())) {
            errorMessage.setText(R.string.error_no_connection);
            showError = true;
        } else {
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
            if (mediaController != null
                    && mediaController.getMetadata() != null
                    && mediaController.getPlaybackState() != null
                    && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR
                    && mediaController.getPlaybackState().getErrorMessage() != null) {
                errorMessage.setText(mediaController.getPlaybackState().getErrorMessage());
                showError = true;
            } else if (forceError) {
                // Finally, if the caller requested to show error, show a generic message:
                errorMessage.setText(R.string.error_loading_media);
                showError = true;
            } else {
                // forceError is false on this path, so the banner is hidden.
                showError = forceError;
            }
        }
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);

        if (showError) {
            errorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.GONE);
                }
            }, 3000);
        }

        LogUtils.debug(TAG, "checkForUserVisibleErrors. forceError=", forceError,
                " showError=", showError,
                " isOnline=", NetworkUtils.isOnline(getActivity()));
    }

    /**
     * Sets a title derived from the id at once, then replaces it with the item's own title when
     * the browser delivers the item.
     */
    private void updateSubtitle() {
        String mediaId = parentId;
        String title = getTitleForMediaId(getActivity(), mediaId);
        listener.setSubtitle(title);
        listener.getMediaBrowser().getItem(mediaId,
                new MediaBrowserCompat.ItemCallback() {
                    @Override
                    public void onItemLoaded(MediaItem item) {
                        listener.setSubtitle(item.getDescription().getTitle());
                    }
                });
    }

    public void filter(CharSequence s) {
        adapter.getFilter().filter(s);
    }

    /**
     * Names a node from the last part of its media id. For ids with several parts it uses the
     * string resource named "playlist_" plus that part, and falls back to the formatted
     * by-list-type subtitle. For single-part ids it maps the known category keys to their labels
     * and returns any other value unchanged. For example, parts [genre key, Rock] give resource
     * playlist_Rock if one exists, else the subtitle formatted with Rock. getCategories has to
     * return at least one part.
     */
    public static String getTitleForMediaId(Context context, String mediaId) {
        String[] parts = MediaIdCodec.getCategories(mediaId);
        String title = parts[parts.length - 1];
        if (parts.length > 1) {
            try {
                title = IntentUtils.getStringByName(context, "playlist_" + title);
            } catch (Exception ignore) {
                title = String.format(context.getString(R.string.browse_musics_by_listType_subtitle), title);
            }
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_TITLE)) {
            title = context.getString(R.string.drawer_allmusic_title);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_ARTIST)) {
            title = context.getString(R.string.browse_artists);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_ALBUM)) {
            title = context.getString(R.string.browse_albums);
        } else if (title.equals(MediaMetadataCompat.METADATA_KEY_GENRE)) {
            title = context.getString(R.string.browse_genres);
        } else if (title.equals("android.media.metadata.FOLDERS")) {
            title = context.getString(R.string.browse_folders);
        } else if (title.equals("android.media.metadata.PLAY_LIST")) {
            title = context.getString(R.string.drawer_playlists_title);
        }
        return title;
    }

    public boolean isSelectionMode(){
        return adapter.isSelectionMode();
    }

    public void addSelectedToPlaylist(){
        ArrayList<String> ids = new ArrayList<>();
        for(MediaListItem item: adapter.getSelectedItems()){
            // Browsable items are left out; the songs are sent as media URIs.
            if(item.getMediaItem().isPlayable())
                ids.add(item.getMediaItem().getDescription().getMediaUri().toString());
        }
        // The URIs are already copied into ids, so ending selection mode right after showing the
        // dialog leaves them intact; re-subscribing reloads the list.
        MediaItemView.showAddToPlaylistDialog(getActivity(), ids);
        setSelectionMode(false);
        listener.getMediaBrowser().unsubscribe(parentId);
        listener.getMediaBrowser().subscribe(parentId, subscriptionCallback);
    }

    public void removeSelectedFromPlaylist(){
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        ArrayList<String> ids = new ArrayList<>();
        boolean playlists = false;
        for(MediaListItem item: adapter.getSelectedItems()){
            // The last item iterated decides which custom action is sent. Browsable items (the
            // playlists) are sent by title, songs by media URI.
            playlists = !item.getMediaItem().isPlayable();
            ids.add(playlists ? item.getMediaItem().getDescription().getTitle().toString() : item.getMediaItem().getDescription().getMediaUri().toString());
        }
        // With nothing selected there is nothing to remove (and, in the Playlists list, no
        // playlist name in the media id to send).
        if (ids.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        if(playlists) {
            bundle.putStringArrayList("co.com.fentator.best.IDS", ids);
            controller.getTransportControls().sendCustomAction("co.com.fentator.best.REMOVE_PLAYLISTS", bundle);
            Toast.makeText(getActivity(), getActivity().getString(R.string.playlist_removed_ok), Toast.LENGTH_SHORT).show();
        } else {
            // The playlist name is the second part of this fragment's media id, so this path needs
            // getMediaId() to have at least two parts.
            bundle.putString("co.com.fentator.best.PLAYLIST_NAME", MediaIdCodec.getCategories(getMediaId())[1]);
            bundle.putStringArrayList("co.com.fentator.best.IDS", ids);
            controller.getTransportControls().sendCustomAction("co.com.fentator.best.REMOVE_FROM_PLAYLIST", bundle);
            Toast.makeText(getActivity(), getActivity().getString(R.string.playlist_items_removed_ok), Toast.LENGTH_SHORT).show();
        }
        // Re-subscribing reloads the list so removed entries disappear.
        listener.getMediaBrowser().unsubscribe(parentId);
        listener.getMediaBrowser().subscribe(parentId, subscriptionCallback);
    }

    /**
     * Notifies the host and switches the ListView between multiple and single choice. It clears
     * both the ListView's checks and the adapter's selections, on entering the mode as well as on
     * leaving it.
     */
    public void setSelectionMode(boolean state){
        listener.onSelectionModeChanged(state);
        listView.setChoiceMode(state ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.clearChoices();
        adapter.setSelectionMode(state);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Contract the host activity fulfils; the getMediaBrowser calls come from MediaHost.
     */
    public interface BrowseListener extends MediaHost {

        void onItemClicked(MediaItem item, int position);

        void setSubtitle(CharSequence subtitle);

        void onRefreshRequested();

        void onContentLoaded();

        void onSelectionModeChanged(boolean selectionStarted);
    }
}
