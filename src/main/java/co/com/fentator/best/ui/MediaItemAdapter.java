package co.com.fentator.best.ui;

import android.app.Activity;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import co.com.fentator.best.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a browse list. It keeps every item it was given and shows those that match the
 * current filter text (in the title or the subtitle, ignoring case). In selection mode the rows
 * show the add/remove marks that MediaItemView draws for selectable items.
 */
public class MediaItemAdapter extends ArrayAdapter<MediaListItem> {

    private final Activity activity;
    /**
     * Every item, shown or not; the filter picks the shown ones from here.
     */
    private final List<MediaListItem> allItems = new ArrayList<>();
    private CharSequence filterText;
    private boolean selectionMode;
    private Filter filter;

    public MediaItemAdapter(Activity activity) {
        super(activity, R.layout.media_list_item, new ArrayList<MediaListItem>());
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return MediaItemView.createView(activity, convertView, parent, getItem(position), selectionMode);
    }

    /**
     * Adds the item to the list; it is shown only if it matches the current filter text.
     */
    @Override
    public void add(MediaListItem item) {
        synchronized (allItems) {
            allItems.add(item);
        }
        if (matches(item, filterText)) {
            super.add(item);
        }
    }

    @Override
    public void clear() {
        synchronized (allItems) {
            allItems.clear();
        }
        super.clear();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Unselects every item, shown or not.
     */
    public void clearSelection() {
        synchronized (allItems) {
            for (MediaListItem item : allItems) {
                item.setSelected(false);
            }
        }
    }

    /**
     * All the selected items, those the filter hides included: what the playlist actions act on.
     */
    public Iterable<MediaListItem> getSelectedItems() {
        List<MediaListItem> selected = new ArrayList<>();
        synchronized (allItems) {
            for (MediaListItem item : allItems) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * An empty or null text matches every item.
     */
    private static boolean matches(MediaListItem item, CharSequence text) {
        if (text == null || text.length() == 0) {
            return true;
        }
        String wanted = text.toString().toLowerCase(Locale.getDefault());
        MediaDescriptionCompat desc = item.getMediaItem().getDescription();
        return contains(desc.getTitle(), wanted) || contains(desc.getSubtitle(), wanted);
    }

    private static boolean contains(CharSequence value, String wanted) {
        return value != null && value.toString().toLowerCase(Locale.getDefault()).contains(wanted);
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<MediaListItem> shown = new ArrayList<>();
            synchronized (allItems) {
                for (MediaListItem item : allItems) {
                    if (matches(item, constraint)) {
                        shown.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = shown;
            results.count = shown.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Items added later are matched against the same text.
            filterText = constraint;
            setNotifyOnChange(false);
            MediaItemAdapter.super.clear();
            MediaItemAdapter.super.addAll((List<MediaListItem>) results.values);
            notifyDataSetChanged();
        }
    }
}
