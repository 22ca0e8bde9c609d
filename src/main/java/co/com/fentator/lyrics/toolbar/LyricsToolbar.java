/*
 * Connects a set of lyric-editing toolbar views to actions on the MusicPlayer singleton's current
 * song and lyrics. One click listener finds the view that was clicked by comparing it with each
 * field. The handler then changes the player or its Lyrics object and usually calls saveLyrics.
 * saveLyrics sets skipRefresh and notifies the player, so the next onLyricsReloaded call returns
 * early. An integer mode, together with player state, decides in isViewEnabled which views
 * refreshViews shows. A download starts in onDownloadNextClicked or the download dialog, goes
 * through downloadCallback to LyricsLocator, and lyricsCallback then either retries the next index
 * or applies the downloaded text.
 */
package co.com.fentator.lyrics.toolbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import co.com.fentator.R2;
import co.com.fentator.lyrics.Lyrics;
import co.com.fentator.lyrics.LyricsLocator;
import co.com.fentator.lyrics.SongInfo;
import co.com.fentator.player.DownloadListener;
import co.com.fentator.player.MusicPlayer;
import co.com.fentator.lyrics2.PlayerSettings;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.TipSheet;
import co.com.fentator.commons.util.dialog.DialogBuilder;
import co.com.fentator.commons.util.dialog.DialogCallback;
import co.com.fentator.commons.util.dialog.DialogListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LyricsToolbar {
    private Activity activity;
    /**
     * When null, findViewById and getContext fall back to the activity, so either this view or the
     * activity must hold every id that init looks up.
     */
    private View container;

    /**
     * Used only by onDownloadNextClicked: with no host set, a download click does nothing, and
     * without permission it asks for permission and stops.
     */
    public interface LyricsToolbarHost {
        void requestPermission();

        boolean hasPermission();
    }

    private LyricsToolbarHost host;
    /**
     * Holds one of the MODE_ constants. isViewEnabled uses it to pick which tool layout is shown,
     * and both the hide-tools click and onLyricsReloaded reset it to MODE_NONE.
     */
    private int mode = MODE_NONE;

    /**
     * Its enabled flag is the toolbar's open or closed state: setVisible writes it and isVisible
     * reads it.
     */
    private ToggleButtonState toolsToggle;
    private View toolsContainer;
    private View downloadNextButton;
    private View saveButton;
    private View deleteButton;
    private View copyButton;
    private View clearTimesButton;
    private View pasteButton;
    private View pasteButton2;
    private View translateButton;
    private View hideToolsButton;
    private View toolsLayout;
    private View setLineTimeButton;
    private View editTimeButtonLayout;
    private ToggleButtonState editTimeToggle;
    /**
     * A button whose label shows the lyric position and total. refreshView turns it off and clears
     * its label while isCurrentLineSynced holds.
     */
    private ToggleButtonState lineCounter;

    private View timeToolsLayout;
    private View setFirstLineButton;
    private View setLastLineButton;

    private View editLinesButton;
    private View syncToggle;
    private View lineToolsLayout;
    private View editLine2Button;
    private View deleteLineButton;

    private View syncBackwardButton;
    private View syncForwardButton;
    private View insertTimeLayout;
    private View progressBar;

    /**
     * Run through runOnUiThread from downloadCallback, because onOK is also called from
     * lyricsCallback and not only from a click or a dialog. The null check covers a layout that
     * has no progress view.
     */
    private Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only one dialog is tracked at a time. Each method that shows a dialog dismisses the previous
     * one first, and onLyricsReloaded dismisses it and clears the field.
     */
    private AlertDialog currentDialog;

    private DialogBuilder editDialog;
    private DialogBuilder downloadDialog;
    private DialogBuilder deleteDialog;
    private DialogBuilder pasteDialog;

    /**
     * These ints are passed to ToastHelper.showStringResource, or to getString for
     * downloadMessage. They are set once in init.
     */
    private int downloadMessage;
    private int clearTimesMessage;
    private int editModeEnabledMessage;
    private int editModeDisabledMessage;
    private int firstLineMessage;
    private int lastLineMessage;
    private int moveTimeMessage;
    private int saveMessage;
    private int copiedMessage;
    /**
     * Time of the last copy in milliseconds, or 0 after a paste. It is compared with
     * LYRICS_PASTE_TIMEOUT to show pasteButton2 and to hide the line counter for a short time
     * after copying.
     */
    private long lastCopyTime;

    /**
     * Set by saveLyrics and onDeleteLineClicked. onLyricsReloaded consumes it, so exactly one
     * reload after a local edit is ignored and the current mode and open dialog are kept.
     */
    private boolean skipRefresh = false;

    /**
     * init runs at once, so every view id it looks up must already be in the hierarchy when the
     * toolbar is built.
     */
    public LyricsToolbar(Activity activity, View container) {
        this.activity = activity;
        this.container = container;

        init();
    }

    /**
     * Looks up every view and message and builds the four dialogs before binding listeners.
     * bindClickListeners and refreshViews read these fields and would fail on a missing view.
     */
    private void init() {
        ToggleButtonState toolsToggle = new ToggleButtonState();
        toolsToggle.setView(findViewById(R2.Id.lyrics_hide_show_tools));
        // The off and on states use the same drawable, so the toggle's icon does not change when
        // the toolbar opens.
        toolsToggle.setOffResId(R2.Drawable2.ic_more_vert_white_24dp);
        toolsToggle.setOnResId(R2.Drawable2.ic_more_vert_white_24dp);
        setToolsToggle(toolsToggle);

        setEditLine2Button(null, findViewById(R2.Id.lyrics_edit_line_2));
        setLineToolsLayout(findViewById(R2.Id.layout_line_tools));
        setTimeToolsLayout(findViewById(R2.Id.layout_time_tools));

        setEditLinesButton(findViewById(R2.Id.lyrics_edit_lines));
        setSyncToggle(findViewById(R2.Id.lyrics_sync));

        setDeleteLineButton(findViewById(R2.Id.lyrics_delete_line), null);
        setSyncBackwardButton(findViewById(R2.Id.lyrics_sync_backward));
        setSyncForwardButton(findViewById(R2.Id.lyrics_sync_forward));
        setFirstLineButton(findViewById(R2.Id.lyrics_set_first_line));
        setLastLineButton(findViewById(R2.Id.lyrics_set_last_line));
        setClearTimesButton(findViewById(R2.Id.lyrics_clear_time));

        setEditTimeButtonLayout(findViewById(R2.Id.edit_time_button_layout));
        setInsertTimeLayout(findViewById(R2.Id.layout_insert_time));
        setToolsLayout(findViewById(R2.Id.layout_tools));
        setHideToolsButton(findViewById(R2.Id.hide_tools));

        // applyEditMode keeps this toggle's enabled state equal to the player's show-translations
        // flag.
        ToggleButtonState editTimeToggle = new ToggleButtonState();
        editTimeToggle.setView(findViewById(R2.Id.lyrics_edit_time));
        editTimeToggle.setOffResId(R2.Drawable2.ic_list_black_24dp);
        editTimeToggle.setOnResId(R2.Drawable2.ic_list_black_24dp);

        setEditTimeToggle(editTimeToggle);

        setFirstLineMessage(R2.String.first_line_set_time);
        setLastLineMessage(R2.String.last_line_set_time);
        setClearTimesMessage(R2.String.clear_times_message);
        setEditModeEnabledMessage(R2.String.edit_mode_enabled);
        setEditModeDisabledMessage(R2.String.edit_mode_disabled);
        setMoveTimeMessage(R2.String.move_time);

        setDownloadMessage(R2.String.download);

        setSaveMessage(R2.String.saved_lyrics);
        setCopiedMessage(R2.String.lyrics_copied_clipboard);

        setSetLineTimeButton(findViewById(R2.Id.set_line_time_button));
        setToolsContainer(findViewById(R2.Id.edit_tools));

        {
            // Unlike the other toggles, this one uses different icons for its off and on states,
            // so the icon changes when refreshView enables or disables it.
            ToggleButtonState lineCounter = new ToggleButtonState();
            lineCounter.setView(findViewById(R2.Id.lyrics_show_next));
            lineCounter.setOffResId(R2.Drawable2.ic_undo_white_18dp);
            lineCounter.setOnResId(R2.Drawable2.ic_forward_white_18dp);

            setLineCounter(lineCounter);
        }

        setDownloadNextButton(findViewById(R2.Id.lyrics_download_next));
        setSaveButton(findViewById(R2.Id.lyrics_save));
        setDeleteButton(findViewById(R2.Id.lyrics_delete));

        setCopyButton(findViewById(R2.Id.lyrics_copy));
        setPasteButtons(findViewById(R2.Id.lyrics_paste), findViewById(R2.Id.lyrics_paste2));
        setTranslateButton(findViewById(R2.Id.lyrics_translate));

        setProgressBar(findViewById(R2.Id.progress_bar));

        {
            // The button roles do not match their labels: positive is cancel, negative is replace
            // all and neutral is replace current. onEditLineClicked handles onNO and onNeutral to
            // match this.
            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setLayout(R2.Layout.edit_lyrics_dialog_layout);
            dialog.setFieldIds(Collections.singletonList(R2.Id.edit_lyrics_dialog_line));
            dialog.setDialogMessage(R2.String.edit_line_text);
            dialog.setPositiveButton(android.R.string.cancel);
            dialog.setNegativeButton(R2.String.replace_all);
            dialog.setNeutralButton(R2.String.replace_current);
            setEditDialog(dialog);
        }

        {
            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setLayout(R2.Layout.download_lyrics_dialog_layout);
            // The field order fixes the order of values: downloadCallback reads index 0 as the
            // artist and index 1 as the title.
            dialog.setFieldIds(Arrays.asList(R2.Id.download_dialog_artist, R2.Id.download_dialog_song));
            dialog.setDialogMessage(R2.String.enter_title_search);
            dialog.setPositiveButton(android.R.string.ok);
            dialog.setNegativeButton(android.R.string.cancel);
            setDownloadDialog(dialog);
        }

        {
            // Has no layout or fields, so it shows only a message with OK and No buttons.
            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setDialogMessage(R2.String.delete_lyric_question);
            dialog.setPositiveButton(android.R.string.ok);
            dialog.setNegativeButton(android.R.string.no);
            setDeleteDialog(dialog);
        }

        {
            DialogBuilder dialog = new DialogBuilder(getContext());
            dialog.setDialogTitle(R2.String.paste_lyrics_question);
            // The position of each choice is the index that the switch in onPasteClicked receives.
            // Reordering this list changes which paste action runs.
            dialog.setChoices(Arrays.asList(
                    R2.String.paste_keep_time,
                    R2.String.paste_new_lyrics,
                    R2.String.paste_set_text,
                    R2.String.paste_join));
            dialog.setNegativeButton(android.R.string.cancel);
            setPasteDialog(dialog);
        }

        // Listeners are bound only here. A view passed to a setter after construction gets no
        // click handling unless it was already bound.
        bindClickListeners();
        refreshViews();
    }

    private View findViewById(int id) {
        // Looks in the container if there is one, otherwise in the whole activity.
        return container != null ? container.findViewById(id) : activity.findViewById(id);
    }

    private Context getContext() {
        return container != null ? container.getContext() : activity;
    }

    public void setToolsToggle(ToggleButtonState toggle) {
        this.toolsToggle = toggle;
    }

    public void setHost(LyricsToolbarHost host) {
        this.host = host;
    }

    public void setToolsContainer(View toolsContainer) {
        this.toolsContainer = toolsContainer;
    }

    public void setSaveButton(View saveButton) {
        this.saveButton = saveButton;
    }

    public void setSaveMessage(int message) {
        this.saveMessage = message;
    }

    public void setLineCounter(ToggleButtonState lineCounter) {
        this.lineCounter = lineCounter;
    }

    public void setEditLinesButton(View editLinesButton) {
        this.editLinesButton = editLinesButton;
    }

    public void setLineToolsLayout(View lineToolsLayout) {
        this.lineToolsLayout = lineToolsLayout;
    }

    public void setEditLine2Button(View view, View editLine2Button) {
        this.editLine2Button = editLine2Button;
    }

    public void setEditDialog(DialogBuilder editDialog) {
        this.editDialog = editDialog;
    }

    public void setDeleteLineButton(View deleteLineButton, View button2) {
        this.deleteLineButton = deleteLineButton;
    }

    public void setClearTimesButton(View clearTimesButton) {
        this.clearTimesButton = clearTimesButton;
    }

    public void setSyncToggle(View syncToggle) {
        this.syncToggle = syncToggle;
    }

    public void setTimeToolsLayout(View timeToolsLayout) {
        this.timeToolsLayout = timeToolsLayout;
    }

    public void setSyncBackwardButton(View syncBackwardButton) {
        this.syncBackwardButton = syncBackwardButton;
    }

    public void setSyncForwardButton(View syncForwardButton) {
        this.syncForwardButton = syncForwardButton;
    }

    public void setMoveTimeMessage(int moveTimeMessage) {
        this.moveTimeMessage = moveTimeMessage;
    }

    public void setFirstLineButton(View firstLineButton) {
        this.setFirstLineButton = firstLineButton;
    }

    public void setFirstLineMessage(int firstLineSetMessage) {
        this.firstLineMessage = firstLineSetMessage;
    }

    public void setLastLineButton(View lastLineButton) {
        this.setLastLineButton = lastLineButton;
    }

    public void setLastLineMessage(int lastLineSetMessage) {
        this.lastLineMessage = lastLineSetMessage;
    }

    public void setEditTimeToggle(ToggleButtonState editTimeToggle) {
        this.editTimeToggle = editTimeToggle;
    }

    public void setEditTimeButtonLayout(View editTimeButtonLayout) {
        this.editTimeButtonLayout = editTimeButtonLayout;
    }

    public void setInsertTimeLayout(View insertTimeLayout) {
        this.insertTimeLayout = insertTimeLayout;
    }

    public void setToolsLayout(View toolsLayout) {
        this.toolsLayout = toolsLayout;
    }

    public void setHideToolsButton(View hideToolsButton) {
        this.hideToolsButton = hideToolsButton;
    }

    public void setSetLineTimeButton(View setLineTimeButton) {
        this.setLineTimeButton = setLineTimeButton;
    }

    public void setClearTimesMessage(int clearTimesMessage) {
        this.clearTimesMessage = clearTimesMessage;
    }

    public void setEditModeEnabledMessage(int editModeEnabledMessage) {
        this.editModeEnabledMessage = editModeEnabledMessage;
    }

    public void setEditModeDisabledMessage(int editModeDisabledMessage) {
        this.editModeDisabledMessage = editModeDisabledMessage;
    }

    public void setDownloadNextButton(View downloadNextButton) {
        this.downloadNextButton = downloadNextButton;
    }

    public void setDownloadMessage(int downloadMessage) {
        this.downloadMessage = downloadMessage;
    }

    public void setDownloadDialog(DialogBuilder downloadDialog) {
        this.downloadDialog = downloadDialog;
    }

    public void setDeleteButton(View deleteButton) {
        this.deleteButton = deleteButton;
    }

    public void setDeleteDialog(DialogBuilder deleteDialog) {
        this.deleteDialog = deleteDialog;
    }

    public void setCopyButton(View copyButton) {
        this.copyButton = copyButton;
    }

    public void setCopiedMessage(int lyricsCopiedClipboard) {
        this.copiedMessage = lyricsCopiedClipboard;
    }

    /**
     * The second paste button is shown only right after a copy; see isViewEnabled.
     */
    public void setPasteButtons(View pasteButton, View pasteButton2) {
        this.pasteButton = pasteButton;
        this.pasteButton2 = pasteButton2;
    }

    public void setPasteDialog(DialogBuilder pasteDialog) {
        this.pasteDialog = pasteDialog;
    }

    public void setTranslateButton(View translateButton) {
        this.translateButton = translateButton;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Gives every tool view, including the layout containers, the same two listeners, which then
     * work out which view was clicked. Each entry from getToolViews must be non-null here.
     */
    private void bindClickListeners() {
        for (View view : getToolViews()) {
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Expects two values, the artist and then the title. It shows the progress bar before starting
     * the search, whether it was called from the dialog, from onDownloadNextClicked or from the
     * retry in lyricsCallback.
     */
    final DialogCallback downloadCallback = new DialogListener() {
        @Override
        public void onOK(final List<String> values) {
            if (activity != null) {
                activity.runOnUiThread(showProgressTask);
            }

            downloadNextLyric(values.get(0), values.get(1));
        }
    };

    /**
     * Only downloadNextButton reacts to a long press. It always opens the download dialog instead
     * of taking the automatic path in onDownloadNextClicked, and it returns true so no click
     * follows.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        private boolean is(View lhv, View rhv) {
            // lhv is a field that must be set, since equals is called on it.
            return lhv.equals(rhv);
        }

        @Override
        public boolean onLongClick(View view) {
            if (is(downloadNextButton, view)) {
                setVisible(false);
                showDownloadDialog(downloadCallback);
                return true;
            }

            return false;
        }
    };

    /**
     * Many handlers return early on this so they never touch a missing song.
     */
    private boolean hasCurrentTrack() {
        return MusicPlayer.getInstance().getCurrentSong() != null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The open/close toggle is handled first and returns, so it never reaches the action
            // chain below. With no song playing it is ignored.
            if (is(toolsToggle.getView(), v)) {
                if (!hasCurrentTrack()) {
                    return;
                }

                setVisible(!toolsToggle.isEnabled());

                refreshViews();

                // The tutorial is offered only when the click opened the toolbar, not when it
                // closed it.
                if (isVisible() && activity != null) {
                    LyricsTutorial tutorial = new LyricsTutorial(activity);
                    if (tutorial.canShow()) {
                        tutorial.show();
                    }
                }

                return;
            }


            // Closing the tools turns edit-time off, then resets the mode by hand, because
            // applyEditMode(false) leaves the mode unchanged. It then saves and refreshes so the
            // layouts hide.
            if (is(hideToolsButton, v)) {
                applyEditMode(false);
                mode = MODE_NONE;
                saveLyrics();
                refreshViews();
            } else if (is(editLinesButton, v)) {
                // Actions that open a mode or a dialog first collapse the tools menu. Line and
                // time buttons inside a mode leave it as it is.
                setVisible(false);
                onEditLinesClicked();
            } else if (is(syncToggle, v)) {
                setVisible(false);
                onSyncClicked();
            } else if (is(editTimeToggle.getView(), v)) {
                setVisible(false);
                onEditTimeToggled();
            } else if (is(editLine2Button, v)) {
                onEditLineClicked();
            } else if (is(deleteLineButton, v)) {
                onDeleteLineClicked();
            } else if (is(syncBackwardButton, v)) {
                // Backward passes a positive step and forward a negative one. shiftTimes decides
                // what the sign means.
                shiftTime(Lyrics.SYNC_STEP);
            } else if (is(syncForwardButton, v)) {
                shiftTime(-Lyrics.SYNC_STEP);
            } else if (is(setFirstLineButton, v)) {
                onSetFirstLineClicked();
            } else if (is(setLastLineButton, v)) {
                onSetLastLineClicked();
            } else if (is(clearTimesButton, v)) {
                onClearTimesClicked();
            } else if (is(setLineTimeButton, v)) {
                onSetLineTimeClicked();
            } else if (is(lineCounter.getView(), v)) {
                onLineCounterClicked();
            } else if (is(downloadNextButton, v)) {
                setVisible(false);
                onDownloadNextClicked();
            } else if (is(saveButton, v)) {
                onSaveClicked();
            } else if (is(deleteButton, v)) {
                setVisible(false);
                onDeleteClicked();
            } else if (is(copyButton, v)) {
                setVisible(false);
                onCopyClicked();
            } else if (is(pasteButton, v) || is(pasteButton2, v)) {
                setVisible(false);
                onPasteClicked();
            } else if (is(translateButton, v)) {
                setVisible(false);
                onTranslateClicked();
            }
        }

        private boolean is(View lhv, View rhv) {
            return lhv.equals(rhv);
        }
    };

    /**
     * GONE rather than INVISIBLE, so the closed container takes no space in the layout.
     */
    public void setVisible(boolean visible) {
        toolsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        toolsToggle.setEnabled(visible);
    }

    public boolean isVisible() {
        return toolsToggle.isEnabled();
    }

    /**
     * Builds a new list on each call. Its order is the order refreshViews follows, which matters
     * because isViewEnabled for pasteButton2 resets lastCopyTime, and lineCounter comes earlier in
     * the list.
     */
    private List<View> getToolViews() {
        return Arrays.asList(
                toolsToggle.getView(),
                editLine2Button,
                deleteLineButton,
                syncBackwardButton,
                syncForwardButton,
                setFirstLineButton,
                setLastLineButton,
                clearTimesButton,
                editTimeToggle.getView(),
                setLineTimeButton,
                editLinesButton,
                syncToggle,
                lineCounter.getView(),
                downloadNextButton,
                saveButton,
                deleteButton,
                copyButton,
                pasteButton,
                pasteButton2,
                translateButton,
                hideToolsButton,
                toolsLayout,
                editTimeButtonLayout,
                insertTimeLayout,
                lineToolsLayout,
                timeToolsLayout
        );
    }

    /**
     * Re-evaluates visibility and labels for every tool view. Handlers call this after any change
     * to mode, lyrics or clipboard state.
     */
    public void refreshViews() {
        for (View view : getToolViews()) {
            refreshView(view);
        }
    }

    /**
     * With no song playing it changes nothing, so views keep whatever visibility they had.
     * Otherwise visibility comes from isViewEnabled, and three views then get extra work.
     */
    private void refreshView(View view) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return;
        }

        if (!isViewEnabled(view)) {
            view.setVisibility(View.GONE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Example: position 1 of 3 lyric paths gives the label " 2/3 ". Position -1 with 3 paths
        // gives " 3 ".
        if (view.equals(lineCounter.getView())) {
            if (isCurrentLineSynced()) {
                lineCounter.setEnabled(false);
                ((Button) lineCounter.getView()).setText(null);
            } else {
                lineCounter.setEnabled(true);

                int total = player.getCurrentSong().getLyricPaths().size();
                final int pos = player.getLyricPosition();

                StringBuilder builder = new StringBuilder();
                builder.append(" ");
                if (pos != -1) {
                    builder.append(pos + 1);
                    builder.append("/");
                }
                builder.append(total).append(" ");

                if (lineCounter.getView() instanceof Button) {
                    ((Button) lineCounter.getView()).setText(builder.toString());
                }
            }
        } else if (view.equals(downloadNextButton)) {
            List<String> lyrics = player.getCurrentSong().getDownloadedLyrics();
            StringBuilder builder = new StringBuilder();
            if (lyrics != null) {
                int total = lyrics.size();

                builder.append(" ");
                // At lyric position -1 the label shows downloadIndex+1 of the cached total, for
                // example " 2/4 "; otherwise it shows only the total. With no cache it shows the
                // download text.
                if (player.getLyricPosition() == -1) {
                    builder.append(player.getDownloadIndex() + 1);
                    builder.append("/");
                }
                builder.append(total);
            } else {
                builder.append(downloadNextButton.getContext().getResources().getString(downloadMessage));
            }
            if (downloadNextButton instanceof Button) {
                ((Button) downloadNextButton).setText(builder.toString());
            }
        } else if (view.equals(pasteButton2)) {
            // This branch runs only while pasteButton2 is shown, and showing it already set
            // lastCopyTime to 0. The delayed refreshViews therefore hides it after 15 s at the
            // latest, unless an earlier refresh hides it or a new copy happens.
            pasteButton2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            }, LYRICS_PASTE_TIMEOUT);
        }
    }

    /**
     * Returns true if the lyrics have been copied recently.
     */
    private boolean wasCopiedRecently() {
        // The difference is in milliseconds. With lastCopyTime at 0 this is false for any current
        // clock time.
        return System.currentTimeMillis() - lastCopyTime < LYRICS_PASTE_TIMEOUT;
    }

    /**
     * True for synced lyrics read from the song's only lyric file; with several files the counter
     * moves to the next one instead.
     */
    private boolean isCurrentLineSynced() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return false;
        }

        int total = player.getCurrentSong().getLyricPaths().size();
        return player.getLyrics() != null && player.getLyrics().isSynced() && total == 1 && player.getLyricPosition() != -1;
    }

    /**
     * Returns true for any view not listed below. For pasteButton2 it has a side effect: showing
     * the button clears lastCopyTime.
     */
    private boolean isViewEnabled(View view) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return false;
        }

        if (view.equals(toolsLayout)) {
            // toolsLayout shows in any mode, while each of the three sub-layouts shows in its own
            // mode only, so at most one of them is visible.
            return mode != MODE_NONE;
        } else if (view.equals(insertTimeLayout)) {
            return mode == MODE_EDIT_TIME;
        } else if (view.equals(lineToolsLayout)) {
            return mode == MODE_EDIT_LINE;
        } else if (view.equals(timeToolsLayout)) {
            return mode == MODE_SYNC;
        } else if (view.equals(deleteButton)) {
            // Position -1 hides the delete button.
            return player.getLyricPosition() != -1;
        } else if (view.equals(lineCounter.getView())) {
            int total = player.getCurrentSong().getLyricPaths().size();
            // Example: right after a copy, the counter stays hidden even with several lyrics. It
            // also stays hidden in any edit mode.
            return !wasCopiedRecently() && mode == MODE_NONE &&
                    (player.hasMultipleLyrics() || (player.getLyricPosition() == -1 && total > 0) || isCurrentLineSynced());

        } else if (view.equals(saveButton)) {
            // Saving is offered only for synced lyrics that are not in an error state.
            return player.getLyrics() != null && player.getLyrics().isSynced() && !player.getLyrics().isError();
        } else if (view.equals(pasteButton) || view.equals(pasteButton2)) {
            ClipboardManager clipboard = (ClipboardManager) pasteButton.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (view.equals(pasteButton)) {
                // Any primary clip counts here, even one without text. onPasteClicked checks for
                // text later.
                return clipboard.hasPrimaryClip();
            } else {
                if (wasCopiedRecently()) {
                    lastCopyTime = 0;
                    return true;
                } else {
                    return false;
                }
            }
        } else if (view.equals(editTimeButtonLayout)) {
            // The edit-time button row hides while the show-translations flag is on.
            return !player.getShowTranslations();
        } else {
            return true;
        }
    }

    /**
     * Repeats the visibility check, so a click on a counter that should be hidden does nothing.
     * The progress bar shown here is hidden again in onLyricsReloaded.
     */
    private void onLineCounterClicked() {
        if (!isViewEnabled(lineCounter.getView())) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();

        progressBar.setVisibility(View.VISIBLE);

        if (isCurrentLineSynced()) {
            player.checkLyrics();
        } else {
            player.loadNextLyric();
        }
    }

    /**
     * Also called from onLyricsReloaded when the lyrics are in an error state and auto-download is
     * on. The guards run in order: enabled, song, host, then permission.
     */
    public void onDownloadNextClicked() {
        if (!isViewEnabled(downloadNextButton)) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();

        SongInfo song = player.getCurrentSong();
        if (song == null) {
            return;
        }

        if (host == null) {
            return;
        }

        if (!host.hasPermission()) {
            host.requestPermission();
            return;
        }

        List<String> lyrics = song.getDownloadedLyrics();
        String artist = song.getArtist();
        String title = song.getTitle();

        // Example: with no cache, cachedEnds is false, so a song with an artist or title is
        // searched at once under its own names. An exhausted cache, or an empty artist and title,
        // opens the dialog instead.
        boolean cachedEnds = lyrics != null && (player.getDownloadIndex() + 1) >= lyrics.size();
        if (cachedEnds || (artist.equals("") && title.equals(""))) {
            showDownloadDialog(downloadCallback);
        } else {
            downloadCallback.onOK(Arrays.asList(artist, title));
        }
    }

    /**
     * The artist and title of the last search prefill the download dialog. pendingKey records
     * which song the request was made for.
     */
    private String pendingArtist;
    private String pendingTitle;
    private String pendingKey;

    /**
     * Records the search and the song it belongs to, then asks LyricsLocator for the entry at the
     * chosen index. The result arrives in lyricsCallback.
     */
    private void downloadNextLyric(String artist, String title) {
        Log.debug(TAG, "Downloading next lyric");
        MusicPlayer player = MusicPlayer.getInstance();

        SongInfo song = player.getCurrentSong();
        if (song == null) {
            return;
        }

        pendingArtist = artist;
        pendingTitle = title;
        // The key uses the current song's own title and artist, not the searched names, so a
        // search under different names still matches the song when the result arrives.
        pendingKey = player.getCurrentSong().getTitle() + "-" + player.getCurrentSong().getArtist();
        List<String> lyrics = song.getDownloadedLyrics();

        // With nothing cached the search starts at index 0. Otherwise the player chooses the next
        // index from the cache size and the download index.
        int index = lyrics != null ? player.nextIndex(lyrics.size(), player.getDownloadIndex()) : 0;

        LyricsLocator.downloadLyrics(song, index, artist, title, lyricsCallback);
    }

    /**
     * Clearing the downloaded cache before showing the dialog makes the search that follows start
     * at index 0 in downloadNextLyric.
     */
    private void showDownloadDialog(DialogCallback callback) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return;
        }

        downloadDialog.setValues(Arrays.asList(getPendingArtist(), getPendingTitle()));
        player.getCurrentSong().setDownloadedLyrics(null);

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = downloadDialog.build(callback);
        currentDialog.show();
    }

    /**
     * Receives each downloaded result. It drops results for a song that has changed, retries on
     * empty results while the cache lasts, and otherwise applies the text.
     */
    private DownloadListener lyricsCallback = new DownloadListener() {
        @Override
        public void onDownloaded(String artist, String title, boolean updateText, byte[] content, int downloadIndex) {
            Log.debug(TAG, "Lyrics Downloaded for " + artist + " " + title + "; Bytes: " + content.length);
            MusicPlayer player = MusicPlayer.getInstance();
            SongInfo song = player.getCurrentSong();
            if (song == null) {
                return;
            }

            String key = song.getTitle() + "-" + song.getArtist();
            // skipRefresh is not set here, so the reload that follows this notification is handled
            // in full by onLyricsReloaded.
            if (!pendingKey.equals(key)) {
                Log.debug(TAG, "Skipping downloaded lyrics; not from same artist and title.");
                player.notifyLyricsChanged();
                return;
            }

            String utf8;
            try {
                // If decoding fails, the result is dropped without applying it or retrying.
                utf8 = new String(content, "UTF-8");
            } catch (Exception ignored) {
                return;
            }

            Lyrics converted = new Lyrics(utf8);
            List<String> cached = song.getDownloadedLyrics();
            // The cache counts as exhausted when the next index would pass its end. For example,
            // downloadIndex 2 with 3 cached entries gives 3 >= 3.
            boolean cachedEnds = cached != null && (player.getDownloadIndex() + 1) >= cached.size();

            // A retry happens only when the player has no text, the download is empty and the
            // cache is not exhausted. The index is stored first so downloadCallback, through
            // nextIndex, moves past it. The loop therefore stops at the first result with content
            // or at the end of the cache.
            if ((player.getLyrics() == null || player.getLyrics().getText().trim().isEmpty())
                    && !converted.hasContent() && !cachedEnds) {
                player.setDownloadIndex(downloadIndex);
                downloadCallback.onOK(Arrays.asList(artist, title));
            } else {
                applyDownloadedLyrics(artist, title, updateText, utf8, downloadIndex);
            }
        }
    };

    /**
     * Saves through the player directly, not through saveLyrics, so skipRefresh is not set here.
     * It refreshes and then shows a toast.
     */
    private void onSaveClicked() {
        if (!isViewEnabled(saveButton)) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();

        player.saveLyrics();
        refreshViews();

        ToastHelper.showStringResource(saveButton.getContext(), saveMessage);
    }

    private void onDeleteClicked() {
        if (!isViewEnabled(deleteButton)) {
            return;
        }

        // Runs on OK: it deletes the current lyric through the player and refreshes the views.
        DialogListener callback = new DialogListener() {
            @Override
            public void onOK(List<String> values) {
                progressBar.setVisibility(View.VISIBLE);
                MusicPlayer.getInstance().deleteCurrentLyric();
                progressBar.setVisibility(View.GONE);
                refreshViews();
            }
        };

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = deleteDialog.build(callback);
        currentDialog.show();
    }

    /**
     * Setting lastCopyTime before refreshViews makes that refresh hide the line counter and show
     * pasteButton2.
     */
    private void onCopyClicked() {
        if (!isViewEnabled(copyButton)) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();

        if (player.getCurrentSong() == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) copyButton.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        Lyrics lyrics = player.getLyrics();
        if (lyrics == null) {
            return;
        }

        // The clip's label is the song title and its text is the full lyric text.
        ClipData clip = ClipData.newPlainText(player.getCurrentSong().getTitle(), lyrics.getText());
        clipboard.setPrimaryClip(clip);
        lastCopyTime = System.currentTimeMillis();
        refreshViews();

        ToastHelper.showStringResource(copyButton.getContext(), copiedMessage, player.getCurrentSong().getTitle());
    }

    private void onPasteClicked() {
        // Both paste buttons are checked against pasteButton, that is, against whether any primary
        // clip exists.
        if (!isViewEnabled(pasteButton)) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        final Lyrics lyrics = player.getLyrics();
        if (lyrics == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) pasteButton.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A primary clip exists because the visibility check above passed.
        ClipData.Item item = clip.getItemAt(0);
        // A clip without text, such as a link or an image, has nothing to paste.
        if (item.getText() == null) {
            return;
        }
        // The clip text is turned into bytes in the platform charset, passed through
        // convertToUtf8, and turned back into a String in the platform charset.
        byte[] bytes = LyricsLocator.convertToUtf8(item.getText().toString().getBytes());
        final String pastedText = new String(bytes);

        // With no existing content there is nothing to merge with, so the paste loads directly
        // without the choice dialog.
        if (!lyrics.hasContent()) {
            player.loadLyricsText(pastedText, true);
            lastCopyTime = 0;
            return;
        }

        DialogListener callback = new DialogListener() {
            @Override
            public void onChoiceSelected(int index, List<String> values) {
                String text = pastedText;
                // Choices 0, 1 and 3 reload through loadLyricsText. Choice 2 changes the current
                // Lyrics in place and saves through saveLyrics, so its reload is skipped.
                switch (index) {
                    case 0:
                        text = lyrics.mergeKeepTimes(text);
                        player.loadLyricsText(text, true);
                        break;
                    case 1:
                        player.loadLyricsText(text, true);
                        break;
                    case 2:
                        lyrics.replaceText(text);
                        saveLyrics();
                        break;
                    case 3:
                        text = lyrics.mergeJoined(text);
                        player.loadLyricsText(text, true);
                        break;
                }

                lastCopyTime = 0;
            }
        };

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = pasteDialog.build(callback);
        currentDialog.show();
    }

    private void onTranslateClicked() {
        if (!isViewEnabled(translateButton)) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        progressBar.setVisibility(View.VISIBLE);
        player.loadCurrentLyric();
    }

    /**
     * Edits the line at the current playback time. The dialog is prefilled with that line's text
     * and offers replace all or replace current.
     */
    private void onEditLineClicked() {
        if (!hasCurrentTrack()) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();

        final double seconds = player.getCurrentTime();
        final Lyrics lyrics = player.getLyrics();

        if (lyrics == null || lyrics.isError()) {
            return;
        }

        // A negative index falls back to the first line.
        final int lineIndex = lyrics.findLineIndex(seconds) < 0 ? 0 : lyrics.findLineIndex(seconds);
        String lineText = lyrics.getLineText(lineIndex);

        DialogListener callback = new DialogListener() {
            @Override
            public void onNO(List<String> values) {
                String newText = values.get(0);
                // The third argument is true for replace all and false for replace current. The
                // positive button is cancel and has no handler here.
                lyrics.updateLine(lineIndex, newText, true);
                saveLyrics();
                refreshViews();
            }

            @Override
            public void onNeutral(List<String> values) {
                String newText = values.get(0);
                lyrics.updateLine(lineIndex, newText, false);
                saveLyrics();
                refreshViews();
            }
        };

        // Values must be set before build so the field opens with the current line text.
        editDialog.setValues(Collections.singletonList(lineText));
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = editDialog.build(callback);
        currentDialog.show();
    }

    private void onDeleteLineClicked() {
        if (!hasCurrentTrack()) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        double seconds = player.getCurrentTime();

        // The flag is set before deleting so the next onLyricsReloaded call is ignored and the line
        // tools stay open.
        skipRefresh = true;
        player.deleteLineAt(seconds);
        refreshViews();
    }

    /**
     * applyEditMode re-applies the current show-translations flag. When that flag is on, this also
     * puts the toolbar back in MODE_EDIT_TIME. The toast shows the shift amount.
     */
    private void shiftTime(double amount) {
        if (!hasCurrentTrack()) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        Lyrics lyrics = player.getLyrics();
        if (lyrics != null) {
            lyrics.shiftTimes(amount, player.getShowTranslations());
            applyEditMode(player.getShowTranslations());
            saveLyrics();

            ToastHelper.showStringResource(syncBackwardButton.getContext(), moveTimeMessage, amount);
        }
    }

    private void onSetFirstLineClicked() {
        if (!hasCurrentTrack()) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        Lyrics lyrics = player.getLyrics();
        if (lyrics != null && !lyrics.isError()) {
            // Uses the current playback time. The toast shows the same time.
            lyrics.setFirstLine(player.getCurrentTime(), player.getShowTranslations());
            applyEditMode(player.getShowTranslations());
            saveLyrics();

            ToastHelper.showStringResource(setFirstLineButton.getContext(), firstLineMessage, player.getCurrentTime());
        }
    }

    private void onSetLastLineClicked() {
        if (!hasCurrentTrack()) {
            return;
        }

        MusicPlayer player = MusicPlayer.getInstance();
        Lyrics lyrics = player.getLyrics();
        if (lyrics != null && !lyrics.isError()) {
            // Same steps as onSetFirstLineClicked, but for the last line.
            lyrics.setLastLine(player.getCurrentTime(), player.getShowTranslations());
            applyEditMode(player.getShowTranslations());
            saveLyrics();

            ToastHelper.showStringResource(setLastLineButton.getContext(), lastLineMessage, player.getCurrentTime());
        }
    }

    /**
     * Has no song check of its own. applyEditMode returns early with no song, and otherwise turns
     * edit-time mode on after the times are cleared.
     */
    private void onClearTimesClicked() {
        MusicPlayer player = MusicPlayer.getInstance();
        player.clearTimes();
        applyEditMode(true);
        saveLyrics();

        ToastHelper.showStringResource(clearTimesButton.getContext(), clearTimesMessage);
    }

    /**
     * Sets the player's flag and the toggle together. Enabling also switches to MODE_EDIT_TIME,
     * while disabling leaves the mode unchanged, which callers reset themselves if needed.
     */
    private void applyEditMode(boolean enabled) {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return;
        }

        player.setShowTranslations(enabled);
        editTimeToggle.setEnabled(enabled);
        if (enabled) {
            mode = MODE_EDIT_TIME;
        }

        refreshViews();

        if (enabled && activity != null) {
            TipSheet tipSheet = LyricsTutorial.createInsertTimeTutorial(activity);
            if (tipSheet.canShow()) {
                tipSheet.show();
            }
        }
    }

    /**
     * Flips the player's current show-translations flag and toasts the new state.
     */
    private void onEditTimeToggled() {
        if (!hasCurrentTrack()) {
            return;
        }

        boolean enabled = !MusicPlayer.getInstance().getShowTranslations();
        applyEditMode(enabled);
        saveLyrics();

        ToastHelper.showStringResource(
                editTimeToggle.getView().getContext(), enabled ? editModeEnabledMessage : editModeDisabledMessage);
    }

    /**
     * Stamps the current time on a line and then makes sure edit-time mode is on.
     */
    private void onSetLineTimeClicked() {
        MusicPlayer player = MusicPlayer.getInstance();
        player.stampLine(player.getCurrentTime());
        applyEditMode(true);
        saveLyrics();
    }

    /**
     * Does not write anything itself: it only notifies the player, after setting skipRefresh so
     * this class ignores the reload that may follow.
     */
    private void saveLyrics() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player != null) {
            skipRefresh = true;
            player.notifyLyricsChanged();
        }
    }

    /**
     * Called after the player reloads lyrics. Unless skipped once by skipRefresh, it closes any
     * dialog, hides the progress bar, may start an automatic download, and works out the mode
     * again.
     */
    public void onLyricsReloaded() {
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        progressBar.setVisibility(View.GONE);

        Lyrics lyrics = MusicPlayer.getInstance().getLyrics();
        // Only error lyrics with auto-download on lead to a new download.
        if (lyrics != null && lyrics.isError() && PlayerSettings.getInstance().isAutoDownloadOn()) {
            onDownloadNextClicked();
        }

        /* check if the lyrics need edit time */
        mode = MODE_NONE;
        // Lyrics that exist but have no content and no error open edit-time mode. The mode was
        // reset first, so any other result leaves MODE_NONE.
        boolean editTime = lyrics != null && !lyrics.hasContent() && !lyrics.isError();
        applyEditMode(editTime);
        refreshViews();
    }

    /**
     * Turns off the show-translations flag before entering line-edit mode, so the edit-time row
     * can show again.
     */
    private void onEditLinesClicked() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return;
        }

        if (player.getShowTranslations()) {
            player.setShowTranslations(false);
        }

        mode = MODE_EDIT_LINE;
        refreshViews();
        if (activity != null) {
            TipSheet tipSheet = LyricsTutorial.createLineToolbarTutorial(activity);
            if (tipSheet.canShow()) {
                tipSheet.show();
            }
        }
    }

    /**
     * Same steps as onEditLinesClicked, but enters sync mode and shows the sync tutorial.
     */
    private void onSyncClicked() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return;
        }

        if (player.getShowTranslations()) {
            player.setShowTranslations(false);
        }

        mode = MODE_SYNC;
        refreshViews();
        if (activity != null) {
            TipSheet tipSheet = LyricsTutorial.createSyncToolbarTutorial(activity);
            if (tipSheet.canShow()) {
                tipSheet.show();
            }
        }
    }

    /**
     * Filled lazily from the song the first time. Afterwards it keeps the last searched artist
     * even after the song changes, until another search replaces it. Returns null with no song.
     */
    public String getPendingArtist() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return null;
        }

        if (pendingArtist == null) {
            pendingArtist = player.getCurrentSong().getArtist();
        }
        return pendingArtist;
    }

    /**
     * Same rules as getPendingArtist, applied to the title.
     */
    public String getPendingTitle() {
        MusicPlayer player = MusicPlayer.getInstance();
        if (player.getCurrentSong() == null) {
            return null;
        }

        if (pendingTitle == null) {
            pendingTitle = player.getCurrentSong().getTitle();
        }
        return pendingTitle;
    }

    private static final String TAG = "LyricsToolbar";

    /**
     * The idle mode: no tool layout is shown and the line counter may appear.
     */
    private static final int MODE_NONE = 0;

    /**
     * Fifteen seconds in milliseconds. It is both the paste window after a copy and the delay of
     * the refresh that pasteButton2 schedules.
     */
    private static final long LYRICS_PASTE_TIMEOUT = 15000;
    /**
     * Shows the set time tools.
     */
    private static final int MODE_SYNC = 1;
    /**
     * Shows the edit line tools.
     */
    private static final int MODE_EDIT_LINE = 2;
    /**
     * Shows the insert time tools.
     */
    private static final int MODE_EDIT_TIME = 3;

    /**
     * Overwrites the song's artist and title with the searched ones, so later keys and dialog
     * prefills use them. It loads the text, records the download index, and saves only when
     * updateText is true and auto-save is on.
     */
    public void applyDownloadedLyrics(String artist, String title, boolean updateText, String downloadedText, int downloadIndex) {
        MusicPlayer player = MusicPlayer.getInstance();
        SongInfo song = player.getCurrentSong();

        song.setArtist(artist);
        song.setTitle(title);

        player.loadLyricsText(downloadedText, updateText);
        player.setDownloadIndex(downloadIndex);

        PlayerSettings settings = PlayerSettings.getInstance();
        if (updateText && settings.isAutoSaveOn()) {
            player.saveLyrics();
        }
    }

}
