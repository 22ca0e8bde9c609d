// Stand-in for a device, the start harness: it runs the app in Robolectric as a phone would (the
// Application, then the launcher activity), after doing the device's part through DeviceSetup. It
// prints what each screen shows and saves a screenshot of it under target/device/.
//
//   mvn test -Dtest=Device -Ddevice.start=true [-Dtaps="All music;First Light"] [-Dmedia=stubs/media]
//       [-Doverlay=true] [-Dcast=true]
//
// -Doverlay=true grants the permission to draw over other apps before the start, as the user does
// in the system settings; -Dcast=true makes Play services with the Cast framework present.
//
// It runs only when asked for: with -Ddevice.start=true, or when -Dtest names it. Taps, separated by
// semicolons (or by commas when there is no semicolon), are done in order, each followed by the
// screen it leads to:
//   <text>         the list row (scrolled to when off screen), button or other text showing this
//                  text, also in a window the app added
//   long:<text>    a long press on that list row, or on the view with this id name
//   <id name>      the view with this id (play_pause, next...) or else the menu item (action_settings...)
//   type:<text>    types the text into the first shown text field
//   seek:<s>       drags the seek bar to that many seconds
//   wait:<s>       lets that many seconds pass
//   back, home     the back button, the Home button
//   cast:<name>    picks the Cast device of that name; endcast: the device ends the session
package co.com.fentator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
// The screenshots need native graphics (-Drobolectric.graphicsMode=NATIVE), which Robolectric's native
// runtime serves on x86_64 Linux and macOS, not on Linux Arm.
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class Device {

    private static final File OUT = new File("target/device");

    private DeviceSetup device;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final StringBuilder log = new StringBuilder();
    private int screens;
    private int toasts;
    private int requests;
    /** The Home button was pressed: the top activity is stopped. */
    private boolean home;

    /**
     * Runs only when asked for; the web server must be up before Robolectric creates the
     * Application.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        Assume.assumeTrue("Start harness: run with -Dtest=Device -Ddevice.start=true",
                Boolean.getBoolean("device.start") || System.getProperty("test", "").startsWith("Device"));
        DeviceSetup.startServer();
    }

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("overlay"));
        if (Boolean.getBoolean("cast")) {
            DeviceSetup.installPlayServices();
        }
        device = DeviceSetup.prepare();
        print("Stand-in web server on 127.0.0.1:" + DeviceSetup.getServer().getPort() + " serving " + DeviceSetup.SITES);
        for (MediaStoreProvider.Track track : device.tracks) {
            print("Track: " + track.title + " / " + track.artist + " / " + track.album + " " + track.genres
                    + " " + track.duration + " ms  " + track.path);
        }
        try {
            stack.push(device.openLauncher());
            screen("start");

            String taps = System.getProperty("taps", "");
            for (String tap : taps.split(taps.contains(";") ? ";" : ",")) {
                tap = tap.trim();
                if (tap.length() > 0) {
                    tap(tap);
                    screen(tap);
                }
            }
        } finally {
            // The printout is also kept in a file, as Surefire may send standard output to its
            // reports.
            FileWriter writer = new FileWriter(new File(OUT, "screens.txt"));
            writer.write(log.toString());
            writer.close();
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void tap(String tap) {
        Activity activity = top();
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();

        if (tap.equals("back")) {
            // The back key goes to the window in front, as the system sends it.
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (tap.equals("home")) {
            // The user goes to another app: the top activity pauses and stops.
            stack.peek().pause().stop();
            home = true;
        } else if (tap.startsWith("cast:")) {
            // Picked in the system's Cast dialog: the framework starts a session with the device.
            CastContext.getSharedInstance(device.app).getSessionManager().startSession(new CastDevice(tap.substring(5), tap.substring(5)));
        } else if (tap.equals("endcast")) {
            CastContext.getSharedInstance(device.app).getSessionManager().endSessionByDevice();
        } else if (tap.startsWith("seek:")) {
            SeekBar bar = find(root, SeekBar.class);
            if (bar == null) {
                throw new AssertionError("No seek bar");
            }
            // A finger on the thumb, moved to the place of that time, lifted.
            float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            touch(bar, bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax(),
                    bar.getPaddingLeft() + width * (float) (Double.parseDouble(tap.substring(5)) * 1000 / bar.getMax()));
        } else if (tap.startsWith("wait:")) {
            DeviceSetup.settle(Duration.ofMillis((long) (Double.parseDouble(tap.substring(5)) * 1000)));
        } else if (tap.startsWith("type:")) {
            EditText field = find(root, EditText.class);
            if (field == null) {
                throw new AssertionError("No text field to type into");
            }
            field.requestFocus();
            field.setText(tap.substring(5));
        } else if (tap.startsWith("long:")) {
            int id = activity.getResources().getIdentifier(tap.substring(5), "id", activity.getPackageName());
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                view.performLongClick();
            } else if (!clickRow(root, tap.substring(5), true) && !scrollToRow(root, tap.substring(5), true)) {
                throw new AssertionError("No list row or view shows " + tap.substring(5));
            }
        } else if (!touchWindow(tap) && (home || !clickRow(root, tap, false) && !clickText(root, tap)
                && !clickId(activity, root, tap) && !scrollToRow(root, tap, false))) {
            throw new AssertionError("Nothing to tap named " + tap);
        }

        DeviceSetup.settle();
        followIntents();
    }

    /**
     * Clicks (or long-presses) the list row one of whose texts is exactly text.
     */
    private boolean clickRow(View root, String text, boolean longPress) {
        for (AbsListView list : findAll(root, AbsListView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView match = textView(row, text);
                if (match == null) {
                    continue;
                }
                int position = list.getFirstVisiblePosition() + i;
                long id = list.getAdapter().getItemId(position);
                if (longPress) {
                    AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                    if (listener == null || !listener.onItemLongClick(list, row, position, id)) {
                        row.performLongClick();
                    }
                } else if (match.hasOnClickListeners()) {
                    match.performClick();
                } else {
                    list.performItemClick(row, position, id);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the lists down, then up, as a finger does, until a row shows text, and clicks it.
     */
    private boolean scrollToRow(View root, String text, boolean longPress) {
        for (AbsListView list : findAll(root, AbsListView.class)) {
            for (int direction = 1; direction >= -1; direction -= 2) {
                while (list.canScrollList(direction)) {
                    list.scrollListBy(direction * list.getHeight() / 2);
                    if (clickRow(list, text, longPress)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Touches the text in a window the app added, as a finger does.
     */
    private boolean touchWindow(String text) {
        for (View window : windows()) {
            View view = textView(window, text);
            if (view != null) {
                touch(view, view.getWidth() / 2f, view.getWidth() / 2f);
                return true;
            }
        }
        return false;
    }

    private boolean clickText(View root, String text) {
        View view = textView(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            // A shown view that was clicked was tapped, whether or not a listener answered.
            view.performClick();
        }
        return view != null;
    }

    /**
     * The view with this id name, else the options menu item with it.
     */
    private boolean clickId(Activity activity, View root, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            return false;
        }
        View view = root.findViewById(id);
        if (view != null && view.isShown()) {
            view.performClick();
            return true;
        }
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        if (menu != null && menu.findItem(id) != null) {
            // Performed, whatever the screen's handler answers.
            menu.performIdentifierAction(id, 0);
            return true;
        }
        return shadowOf(activity).clickMenuItem(id);
    }

    /**
     * Does what the system does with the activities the app started and the ones it finished.
     */
    private void followIntents() {
        device.deliverServiceIntents();
        Intent intent;
        while ((intent = shadowOf(device.app).getNextStartedActivity()) != null) {
            Class<? extends Activity> target = device.activityFor(intent);
            if (target == null) {
                print("(intent for another app: " + intent + ")");
                continue;
            }
            ActivityController<? extends Activity> previous = stack.peek();
            if (!home) {
                previous.pause();
            }
            stack.push(Robolectric.buildActivity(target, intent).setup());
            if (!home) {
                previous.stop();
            }
            home = false;
            DeviceSetup.settle();
            device.deliverServiceIntents();
        }
        while (stack.size() > 1 && top().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
            DeviceSetup.settle();
        }
    }

    private void screen(String after) throws IOException {
        screens++;
        Activity activity = top();
        String name = String.format("%02d-%s", screens, activity.getClass().getSimpleName());
        print("");
        print("== Screen " + screens + ": " + activity.getClass().getSimpleName() + " (after " + after + ")"
                + (activity.isFinishing() ? " [finishing]" : "") + (home ? " [stopped: Home pressed]" : ""));
        describe(activity.getWindow().getDecorView(), "");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            print("  -- dialog --");
            describe(dialog.getWindow().getDecorView(), "  ");
        }
        List<View> windows = windows();
        for (View window : windows) {
            print("  -- window --");
            describe(window, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> served = DeviceSetup.getServer().getRequests();
        for (; requests < served.size(); requests++) {
            print("  web: " + served.get(requests));
        }
        File png = new File(OUT, name + ".png");
        screenshot(activity, dialog, windows, png);
        print("  screenshot: " + png);
    }

    /**
     * Prints the shown texts: each list row on one line, other texts one per line, then the ids of
     * the shown clickable views (what can be tapped by id).
     */
    private void describe(View root, String indent) {
        List<String> lines = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        describe(root, lines, ids);
        for (String line : lines) {
            print(indent + "  " + line);
        }
        if (!ids.isEmpty()) {
            print(indent + "  ids: " + String.join(", ", ids));
        }
    }

    private void describe(View view, List<String> lines, List<String> ids) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            try {
                ids.add(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                // A generated id has no name.
            }
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            lines.add("list (" + list.getCount() + " rows):");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                for (TextView text : findAll(list.getChildAt(i), TextView.class)) {
                    if (text.isShown() && text.getText().length() > 0) {
                        texts.add(text.getText().toString().replace('\n', ' '));
                    }
                }
                boolean checked = list.isItemChecked(list.getFirstVisiblePosition() + i);
                lines.add("  " + (checked ? "[x] " : "- ") + String.join(" | ", texts));
            }
            if (list.getChildCount() < list.getCount()) {
                lines.add("  (" + (list.getCount() - list.getChildCount()) + " more rows off screen)");
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add((view instanceof EditText ? "field: " : "") + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof EditText) {
            lines.add("field: (" + ((EditText) view).getHint() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines, ids);
            }
        }
    }

    private static void screenshot(Activity activity, Dialog dialog, List<View> windows, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            // The dialog's window is drawn centred over the dimmed screen.
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        for (View window : windows) {
            // The app's own windows over everything, at their place.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            canvas.setMatrix(null);
            canvas.translate(params.x, params.y);
            window.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The newest dialog still showing whose owner is the top activity.
     */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == top()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * The windows the app added to the WindowManager itself (over other apps, as the floating
     * lyrics window), not those of its activities and dialogs.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManager manager = (WindowManager) device.app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                windows.add(view);
            }
        }
        return windows;
    }

    /**
     * A finger put down at x, moved to toX and lifted.
     */
    private static void touch(View view, float x, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static TextView textView(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().trim().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        for (T view : all) {
            if (((View) view).isShown()) {
                return view;
            }
        }
        return null;
    }

    private static <T> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    private void print(String line) {
        System.out.println(line);
        log.append(line).append('\n');
    }
}
