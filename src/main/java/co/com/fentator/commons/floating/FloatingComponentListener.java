package co.com.fentator.commons.floating;

/**
 * Hears when a floating component has built its view and can be shown.
 */
public interface FloatingComponentListener {

    void onComponentReady();
}
