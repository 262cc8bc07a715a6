// Stand-in for material-dialogs 0.9 MaterialDialog: an android.app.AlertDialog built by Builder, with buttons and a single-choice list.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This stub is an android.app.AlertDialog that shows items in a ListView, whereas the library's
 * MaterialDialog extends Dialog through its DialogBase, draws its own layout and lists items in a
 * RecyclerView.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        /** Returns true to accept the picked row as the selection. */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private int selectedIndex = -1;

    protected MaterialDialog(Builder b) {
        super(b.context);
        setTitle(b.title);
        setMessage(b.content);
        // Outside touches first: Dialog.setCanceledOnTouchOutside(true) makes the dialog cancelable again.
        setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        setCancelable(b.cancelable);
        addButton(BUTTON_POSITIVE, b.positiveText, b.onPositive, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, b.negativeText, b.onNegative, DialogAction.NEGATIVE);
        addButton(BUTTON_NEUTRAL, b.neutralText, b.onNeutral, DialogAction.NEUTRAL);
        if (b.items != null) {
            final ListView list = new ListView(b.context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(b.context, android.R.layout.simple_list_item_single_choice, b.items));
            selectedIndex = b.selectedIndex;
            if (selectedIndex >= 0) list.setItemChecked(selectedIndex, true);
            final ListCallbackSingleChoice callback = b.singleChoiceCallback;
            final boolean dismissOnPick = b.positiveText == null;
            list.setOnItemClickListener((parent, view, which, id) -> {
                if (callback == null || callback.onSelection(this, view, which, b.items.get(which))) {
                    selectedIndex = which;
                    // Without a positive button the pick itself closes the dialog.
                    if (dismissOnPick) dismiss();
                } else if (selectedIndex >= 0) {
                    list.setItemChecked(selectedIndex, true);
                } else {
                    list.setItemChecked(which, false);
                }
            });
            setView(list);
        }
    }

    private void addButton(int which, CharSequence text, SingleButtonCallback callback, DialogAction action) {
        if (text == null) return;
        setButton(which, text, (DialogInterface d, int w) -> {
            if (callback != null) callback.onClick(this, action);
        });
    }

    /** Index of the selected list row, -1 when none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static class Builder {
        protected final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText;
        SingleButtonCallback onPositive, onNegative, onNeutral;
        List<CharSequence> items;
        int selectedIndex = -1;
        ListCallbackSingleChoice singleChoiceCallback;
        boolean cancelable = true, canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(CharSequence text) {
            neutralText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder items(Collection<?> collection) {
            items = new ArrayList<>();
            for (Object item : collection) items.add(String.valueOf(item));
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds, shows and returns the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
