package co.com.fentator.commons.util.dialog;

import java.util.List;

/**
 * Hears every answer of a dialog; each method does nothing unless overridden. values are the
 * dialog's field values in field order (for DialogBuilder.show, the item labels followed by the
 * typed name).
 */
public abstract class DialogListener implements DialogCallback {

    /**
     * The positive button.
     */
    @Override
    public void onOK(List<String> values) {
    }

    /**
     * The negative button.
     */
    public void onNO(List<String> values) {
    }

    /**
     * The neutral button.
     */
    public void onNeutral(List<String> values) {
    }

    /**
     * A choice of the list, by index; a negative index means nothing was chosen.
     */
    public void onChoiceSelected(int index, List<String> values) {
    }
}
