package co.com.fentator.commons.util.dialog;

import java.util.List;

/**
 * Hears the positive button of a dialog built by DialogBuilder.
 */
public interface DialogCallback {

    /**
     * values are the dialog's field values, in field order.
     */
    void onOK(List<String> values);
}
