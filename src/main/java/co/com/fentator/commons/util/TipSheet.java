package co.com.fentator.commons.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A sheet of tips about a screen, shown once. Each tip (a target view, a title and a description,
 * the same index in the three arrays) is a dialog; "next" steps to the following tip and "close"
 * ends the sheet. Whether a sheet was shown is stored per class and per target views, so each sheet
 * is independent of the others.
 */
public class TipSheet {

    private static final String SHOWN_PREFIX = "tipsheet.shown.";

    protected Activity activity;

    private int[] targetIds = new int[0];
    private int[] titleIds = new int[0];
    private int[] descriptionIds = new int[0];
    private int themeId;
    private int nextTextId;
    private int closeTextId;

    public TipSheet(Activity activity) {
        this.activity = activity;
    }

    /**
     * A sheet with a single tip.
     */
    public static TipSheet create(Activity activity, int targetViewId, int titleRes, int descriptionRes, int themeStyle,
                                  int nextTextRes, int closeTextRes) {
        TipSheet sheet = new TipSheet(activity);
        sheet.setTargetIds(new int[]{targetViewId});
        sheet.setTitleIds(new int[]{titleRes});
        sheet.setDescriptionIds(new int[]{descriptionRes});
        sheet.setThemeId(themeStyle);
        sheet.setNextTextId(nextTextRes);
        sheet.setCloseTextId(closeTextRes);
        return sheet;
    }

    public void setTargetIds(int[] targetIds) {
        this.targetIds = targetIds;
    }

    public void setTitleIds(int[] titleIds) {
        this.titleIds = titleIds;
    }

    public void setDescriptionIds(int[] descriptionIds) {
        this.descriptionIds = descriptionIds;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setNextTextId(int nextTextId) {
        this.nextTextId = nextTextId;
    }

    public void setCloseTextId(int closeTextId) {
        this.closeTextId = closeTextId;
    }

    /**
     * True until this sheet has been shown once.
     */
    public boolean canShow() {
        return !new PreferencesHelper(activity).prefs.getBoolean(getShownKey(), false);
    }

    /**
     * Shows the first tip and records the sheet as shown.
     */
    public void show() {
        new PreferencesHelper(activity).setCfgBool(getShownKey(), true);
        showTip(0);
    }

    private void showTip(final int index) {
        if (index >= titleIds.length) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
        builder.setTitle(titleIds[index]);
        builder.setMessage(descriptionIds[index]);

        if (index + 1 < titleIds.length) {
            builder.setPositiveButton(nextTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showTip(index + 1);
                }
            });
        }

        builder.setNegativeButton(closeTextId, null);
        builder.show();
    }

    /**
     * The class name and the resource names of the target views, e.g.
     * "tipsheet.shown.co.com.fentator.lyrics.toolbar.LyricsTutorial.lyrics_show_next...".
     */
    private String getShownKey() {
        StringBuilder key = new StringBuilder(SHOWN_PREFIX).append(getClass().getName());

        for (int id : targetIds) {
            key.append('.').append(activity.getResources().getResourceEntryName(id));
        }

        return key.toString();
    }
}
