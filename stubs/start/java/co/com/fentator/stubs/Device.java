// Stand-in for a device, the start harness: it runs the app in Robolectric as a phone would (the
// Application, then the launcher activity), after doing the device's part through DeviceSetup. It
// prints what each screen shows and saves a screenshot of it under target/device/.
//
//   mvn test -Dtest=Device -Ddevice.start=true [-Dtaps="All music;First Light"] [-Dmedia=stubs/media]
//
// It runs only when asked for: with -Ddevice.start=true, or when -Dtest names it. Taps, separated by
// semicolons (or by commas when there is no semicolon), are done in order, each followed by the
// screen it leads to:
//   <text>         the list row (or button, or other text) showing this text
//   long:<text>    a long press on that list row
//   <id name>      the view with this id (play_pause, next...) or else the menu item (action_settings...)
//   type:<text>    types the text into the first shown text field
//   wait:<s>       lets that many seconds pass
//   back           the back button
package co.com.fentator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
            if (!clickRow(root, tap.substring(5), true)) {
                throw new AssertionError("No list row shows " + tap.substring(5));
            }
        } else if (!clickRow(root, tap, false) && !clickText(root, tap) && !clickId(activity, root, tap)) {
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

    private boolean clickText(View root, String text) {
        View view = textView(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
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
            return view.performClick();
        }
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        if (menu != null && menu.findItem(id) != null) {
            return menu.performIdentifierAction(id, 0);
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
            previous.pause();
            stack.push(Robolectric.buildActivity(target, intent).setup());
            previous.stop();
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
                + (activity.isFinishing() ? " [finishing]" : ""));
        describe(activity.getWindow().getDecorView(), "");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            print("  -- dialog --");
            describe(dialog.getWindow().getDecorView(), "  ");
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
        screenshot(activity, dialog, png);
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

    private static void screenshot(Activity activity, Dialog dialog, File png) throws IOException {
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
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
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
