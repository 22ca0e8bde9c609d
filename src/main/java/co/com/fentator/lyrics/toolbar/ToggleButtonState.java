/*
 * Tracks an on/off flag for a view and swaps its drawable to match: an ImageView gets the on or
 * off drawable as its image, and an AppCompatButton gets it as its top compound drawable.
 */
package co.com.fentator.lyrics.toolbar;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;

public class ToggleButtonState {
    private View view;
    private int offResId;
    private int onResId;
    private boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // A button is only redrawn when the two ids differ, and other view types just store the
        // flag. Set the view and both ids before calling setEnabled.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(enabled ? this.onResId : this.offResId);
        } else if ((view instanceof AppCompatButton) && this.onResId != this.offResId) {
            ((AppCompatButton) view).setCompoundDrawablesWithIntrinsicBounds(0, enabled ? this.onResId : this.offResId, 0, 0);
        }
    }

    public View getView() {
        return this.view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setOnResId(int drawable) {
        this.onResId = drawable;
    }

    public void setOffResId(int drawable) {
        this.offResId = drawable;
    }
}
