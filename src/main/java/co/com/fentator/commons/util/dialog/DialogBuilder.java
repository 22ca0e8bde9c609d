package co.com.fentator.commons.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes a dialog once (layout, fields, message or title, choices and buttons) and builds it for
 * each use. The positive button calls onOK, the negative onNO and the neutral onNeutral, each with
 * the field values in field order; a choice calls onChoiceSelected with its index. Cancelling the
 * dialog calls nothing.
 */
public class DialogBuilder {

    private final Context context;

    private int layout;
    private List<Integer> fieldIds = Collections.emptyList();
    private int dialogMessage;
    private int dialogTitle;
    private List<Integer> choices;
    private int positiveButton;
    private int negativeButton;
    private int neutralButton;
    private List<String> values = Collections.emptyList();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * The text views of the layout whose values are read, in this order.
     */
    public void setFieldIds(List<Integer> fieldIds) {
        this.fieldIds = fieldIds;
    }

    public void setDialogMessage(int dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void setDialogTitle(int dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * The string resources listed; a choice's index is its place in this list.
     */
    public void setChoices(List<Integer> choices) {
        this.choices = choices;
    }

    public void setPositiveButton(int positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setNegativeButton(int negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setNeutralButton(int neutralButton) {
        this.neutralButton = neutralButton;
    }

    /**
     * The values the fields start with, in field order.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * Builds a new dialog, not yet shown. Only the onOK of a plain DialogCallback is called; the
     * other answers reach a DialogListener.
     */
    public AlertDialog build(final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (dialogTitle != 0) {
            builder.setTitle(dialogTitle);
        }

        if (dialogMessage != 0) {
            builder.setMessage(dialogMessage);
        }

        final View view = layout != 0 ? LayoutInflater.from(context).inflate(layout, null) : null;

        if (view != null) {
            for (int i = 0; i < fieldIds.size() && i < values.size(); i++) {
                ((TextView) view.findViewById(fieldIds.get(i))).setText(values.get(i));
            }
            builder.setView(view);
        }

        if (choices != null) {
            CharSequence[] items = new CharSequence[choices.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = context.getString(choices.get(i));
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback instanceof DialogListener) {
                        ((DialogListener) callback).onChoiceSelected(which, readFields(view));
                    }
                }
            });
        }

        if (positiveButton != 0) {
            builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onOK(readFields(view));
                }
            });
        }

        if (negativeButton != 0) {
            builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback instanceof DialogListener) {
                        ((DialogListener) callback).onNO(readFields(view));
                    }
                }
            });
        }

        if (neutralButton != 0) {
            builder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback instanceof DialogListener) {
                        ((DialogListener) callback).onNeutral(readFields(view));
                    }
                }
            });
        }

        return builder.create();
    }

    private List<String> readFields(View view) {
        List<String> fieldValues = new ArrayList<String>();

        if (view == null) {
            return fieldValues;
        }

        for (Integer id : fieldIds) {
            fieldValues.add(((TextView) view.findViewById(id)).getText().toString());
        }

        return fieldValues;
    }

    /**
     * Shows a list of items with a field for a new name. Choosing an item calls onChoiceSelected
     * with its index; the create button calls it with items.length, or with -1 when the typed name
     * is empty; cancelling calls it with -1. values are the item labels followed by the typed name,
     * so values.get(items.length) is the new name.
     */
    public static AlertDialog show(Activity activity, final DialogListener listener, String title, final String[] items,
                                   String newElementHint, String createLabel) {
        final EditText nameField = new EditText(activity);
        nameField.setHint(newElementHint);
        nameField.setSingleLine(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(nameField);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoiceSelected(which, choiceValues(items, nameField));
            }
        });

        builder.setPositiveButton(createLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> values = choiceValues(items, nameField);
                int index = values.get(items.length).isEmpty() ? -1 : items.length;
                listener.onChoiceSelected(index, values);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onChoiceSelected(-1, choiceValues(items, nameField));
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onChoiceSelected(-1, choiceValues(items, nameField));
            }
        });

        return builder.show();
    }

    private static List<String> choiceValues(String[] items, EditText nameField) {
        List<String> values = new ArrayList<String>(Arrays.asList(items));
        values.add(nameField.getText().toString().trim());
        return values;
    }
}
