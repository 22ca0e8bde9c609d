package co.com.fentator.commons.floating;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * The floating window: it shows one component (a FloatingComponent) over other apps while the
 * app's screen is away. The service attaches it with the screen to return to; the component builds
 * its view and, once ready, is loaded. When the screen stops the window shows, when it starts again
 * the window hides. Tapping the window opens the screen; when the user closes it the listener
 * hears onWindowClosed, and the component has to be requested again (requestNext) to show next
 * time.
 */
public class FloatingWindowManager {

    protected static FloatingWindowManager instance;

    protected final Context context;
    private FloatingComponent component;
    private Service service;
    private Class<?> activityClass;
    private FloatingWindowListener listener;
    /**
     * The component is ready to show.
     */
    private boolean loaded;
    /**
     * The screen was left in a way that shows no window (dismiss), until the screen starts again.
     */
    private boolean dismissed;
    /**
     * The user switched to the window (switchMode); the screen's own dismiss then leaves it.
     */
    private boolean switched;

    protected FloatingWindowManager(Context context) {
        this.context = context;
    }

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    /**
     * The component this window shows.
     */
    public void setComponent(FloatingComponent component) {
        this.component = component;
        component.manager = this;
    }

    public FloatingComponent getComponent() {
        return component;
    }

    /**
     * Attaches the window to the service; activityClass is the screen a tap opens and whose
     * start and stop hide and show the window. The component is requested at once.
     */
    public void attach(Context service, Class<?> activityClass, FloatingWindowListener listener) {
        this.service = (Service) service;
        this.activityClass = activityClass;
        this.listener = listener;
        requestNext();
    }

    /**
     * Builds the component again for the next showing; it is loaded when it reports ready.
     */
    public void requestNext() {
        if (component == null || service == null) {
            return;
        }
        hide();
        loaded = false;
        component.createFloatView(service);
    }

    /**
     * The component is ready to show.
     */
    public void load() {
        loaded = true;
    }

    /**
     * Prepares the window for a new screen: an earlier dismiss or switch no longer holds, and a
     * component that is not ready is requested again.
     */
    public void initialize() {
        dismissed = false;
        switched = false;
        if (!loaded) {
            requestNext();
        }
    }

    /**
     * Adds the component's view to the WindowManager with its layout params.
     */
    public void showComponent() {
        if (component == null || !loaded || component.shown) {
            return;
        }
        component.windowManager.addView(component.rootView, component.layoutParams);
        component.shown = true;
        component.onShow();
        if (listener != null) {
            listener.onWindowOpened();
        }
    }

    private void hide() {
        if (component == null || !component.shown) {
            return;
        }
        component.windowManager.removeView(component.rootView);
        component.shown = false;
        component.onHide();
    }

    /**
     * The screen is in front: the window hides.
     */
    public void onActivityStart(Activity activity) {
        dismissed = false;
        switched = false;
        hide();
    }

    /**
     * The screen went away: the window shows, unless it was dismissed.
     */
    public void onActivityStop(Activity activity) {
        if (!dismissed) {
            showComponent();
        }
    }

    /**
     * The screen is left without the window: it hides and does not show on the stop that follows.
     * After a switch to the window it stays.
     */
    public void dismiss() {
        if (switched) {
            return;
        }
        dismissed = true;
        hide();
    }

    /**
     * The user asks for the window in place of the screen: it shows now.
     */
    public void switchMode() {
        switched = true;
        dismissed = false;
        showComponent();
    }

    /**
     * The service ends: the window goes and the component is let go.
     */
    public void destroy() {
        hide();
        component = null;
        service = null;
        listener = null;
        loaded = false;
    }

    /**
     * A tap on the window opens the screen.
     */
    void openActivity() {
        Intent intent = new Intent(service, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    /**
     * The user closed the window: it goes, and the listener hears it.
     */
    void onComponentClosed() {
        hide();
        switched = false;
        loaded = false;
        if (listener != null) {
            listener.onWindowClosed();
        }
    }
}
