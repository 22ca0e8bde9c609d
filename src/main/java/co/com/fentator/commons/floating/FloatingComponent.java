package co.com.fentator.commons.floating;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A component of the floating window: the view that FloatingWindowManager shows over other apps,
 * with the layout params of its window. Subclasses give the view (createView) and set it up
 * (setupViews); onShow and onHide are called as the window appears and goes.
 * <p>
 * On the views given to attachTouchListener, dragging moves the window, a tap opens the app's
 * screen and a long press closes the window.
 */
public abstract class FloatingComponent {

    /**
     * Handler of the main thread, ready from construction on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected View rootView;

    private FloatingComponentListener listener;
    Service service;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Whether the view is in the WindowManager; FloatingWindowManager keeps it.
     */
    boolean shown;
    FloatingWindowManager manager;

    public abstract View createView(LayoutInflater inflater);

    public void setupViews() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void setListener(FloatingComponentListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the view and its layout params in the service, then tells the listener that the
     * component is ready.
     */
    public void createFloatView(Service service) {
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        rootView = createView(LayoutInflater.from(service));
        setupViews();
        applyLayoutParams(createLayoutParams());
        if (listener != null) {
            listener.onComponentReady();
        }
    }

    /**
     * A window over other apps, as large as its content, that takes no focus, placed from the
     * top-left corner. A window built again keeps the place it had.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (layoutParams != null) {
            params.x = layoutParams.x;
            params.y = layoutParams.y;
        }
        return params;
    }

    /**
     * Makes these the window's params; a shown window is laid out again.
     */
    public void applyLayoutParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
        if (shown) {
            windowManager.updateViewLayout(rootView, params);
        }
    }

    /**
     * Places the window x and y dp from the top-left corner of the screen.
     */
    public void setPosition(WindowManager.LayoutParams params, int x, int y) {
        params.x = dpToPx(x);
        params.y = dpToPx(y);
        if (shown) {
            windowManager.updateViewLayout(rootView, params);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                service.getResources().getDisplayMetrics());
    }

    /**
     * Dragging the view moves the window, a tap opens the app's screen and a long press closes
     * the window.
     */
    public void attachTouchListener(View view) {
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float downX;
            private float downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);
                        if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return true;
                        }
                        dragging = true;
                        layoutParams.x = startX + dx;
                        layoutParams.y = startY + dy;
                        applyLayoutParams(layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                                close();
                            } else {
                                open();
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void open() {
        if (manager != null) {
            manager.openActivity();
        }
    }

    private void close() {
        if (manager != null) {
            manager.onComponentClosed();
        }
    }
}
