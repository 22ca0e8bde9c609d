package co.com.fentator.commons.floating;

/**
 * Hears the floating window: shown (opened) and closed by the user.
 */
public interface FloatingWindowListener {

    void onWindowClosed();

    void onWindowOpened();
}
