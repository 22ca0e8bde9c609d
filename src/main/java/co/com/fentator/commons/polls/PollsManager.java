package co.com.fentator.commons.polls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import co.com.fentator.commons.R;
import co.com.fentator.commons.model.JsonModelManager;
import co.com.fentator.commons.util.Log;
import co.com.fentator.commons.util.PreferencesHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Polls the maker asks the users. The polls model (group "polls", file polls.json) is a list of
 * polls, each a map with "id", "question", "options" (a list of answers) and the dates "start" and
 * "end" of its window. A date without a time ("yyyy-MM-dd") covers its whole day; a missing date
 * leaves that side of the window open.
 */
public class PollsManager {

    private static final String TAG = "PollsManager";

    private static JsonModelManager model;
    private static AlertDialog pollDialog;

    private PollsManager() {
    }

    /**
     * Shows the first poll whose window holds today and that the user has not answered; with none,
     * shows nothing. The chosen answer is stored, so the poll does not come back; closing the
     * dialog without answering leaves it for the next time.
     */
    public static void validateAndShowPolls(Activity activity) {
        if (pollDialog != null && pollDialog.isShowing()) {
            return;
        }

        Object data;

        try {
            data = getModel(activity.getApplicationContext()).getData();
        } catch (IOException e) {
            Log.error(TAG, "Could not read the polls", e);
            return;
        }

        if (!(data instanceof List)) {
            return;
        }

        PollAnswers answers = new PollAnswers(activity.getApplicationContext());
        long now = System.currentTimeMillis();

        for (Object item : (List<?>) data) {
            if (!(item instanceof Map)) {
                continue;
            }

            Map<?, ?> poll = (Map<?, ?>) item;
            Object id = poll.get("id");
            Object options = poll.get("options");

            if (id == null || !(options instanceof List) || answers.isAnswered(id.toString())) {
                continue;
            }

            if (isOpen(poll.get("start"), poll.get("end"), now)) {
                pollDialog = showPoll(activity, answers, id.toString(), String.valueOf(poll.get("question")), (List<?>) options);
                return;
            }
        }
    }

    private static synchronized JsonModelManager getModel(Context context) throws IOException {
        if (model == null) {
            model = new JsonModelManager(context, "polls", "polls.json");
        }

        return model;
    }

    /**
     * A poll whose window dates cannot be read as dates is not open.
     */
    private static boolean isOpen(Object start, Object end, long now) {
        if (start != null && !(isDate(start) && now >= toMillis(start, false))) {
            return false;
        }

        return end == null || (isDate(end) && now < toMillis(end, true));
    }

    private static boolean isDate(Object value) {
        return value instanceof Calendar || value instanceof Date;
    }

    /**
     * A date-time (Calendar) is exact; a date (Date, read at midnight) ends its window at the end
     * of its day.
     */
    private static long toMillis(Object value, boolean isEnd) {
        if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }

        return ((Date) value).getTime() + (isEnd ? TimeUnit.DAYS.toMillis(1) : 0);
    }

    private static AlertDialog showPoll(final Activity activity, final PollAnswers answers, final String id, String question,
                                        List<?> options) {
        final String[] items = new String[options.size()];

        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }

        return new AlertDialog.Builder(activity)
                .setTitle(question)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answers.saveAnswer(id, items[which]);
                        Toast.makeText(activity, R.string.poll_thanks, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.poll_not_now, null)
                .show();
    }

    private static class PollAnswers extends PreferencesHelper {

        PollAnswers(Context context) {
            super(context);
        }

        boolean isAnswered(String id) {
            return prefs.getString("poll." + id + ".answer", null) != null;
        }

        void saveAnswer(String id, String answer) {
            setCfgString("poll." + id + ".answer", answer);
        }
    }
}
