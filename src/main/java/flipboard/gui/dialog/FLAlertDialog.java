/*
 * Builds the app's alert dialogs: Builder collects texts, icon, a list or custom view, buttons and
 * listeners, and nothing is applied until create(). A list of items takes the place of a custom
 * view, so a view set alongside items is ignored. Single-choice lists record the tapped position
 * in the dialog's selectedIndex and never close on their own. Plain lists close after a tap unless
 * keepOpenOnItemClick was called. The item click handler reads the builder's fields at tap time,
 * not when the dialog is created.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Alert dialog of the app; a single-choice list remembers its selection (getSelectedIndex) so a
 * button listener can read it.
 */
public class FLAlertDialog extends AlertDialog {

    /**
     * -1 means nothing is selected; it only changes for single-choice lists, so it stays -1 for
     * plain lists and dialogs without a list.
     */
    private int selectedIndex = -1;

    /**
     * Protected, so dialogs are made through Builder.
     */
    protected FLAlertDialog(Context context) {
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Collects the parts of an FLAlertDialog; create() builds it and show() also shows it.
     */
    public static class Builder {

        public final Context context;
        private CharSequence title;
        private CharSequence message;
        private Drawable icon;
        /**
         * Used only when no Drawable icon is set; the drawable wins if both are given.
         */
        private int iconId;
        private View view;
        private CharSequence[] items;
        /**
         * -1 means no row starts checked.
         */
        private int checkedItem = -1;
        /**
         * Decided by whichever of setItems and setSingleChoiceItems was called last; each replaces
         * the items and the listener of the other.
         */
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemsListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private boolean cancelable = true;
        private boolean keepOpenOnItemClick;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int resId) {
            iconId = resId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            // Looks up a text array resource; a missing resource id makes getTextArray throw.
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            // Calling this after setSingleChoiceItems turns the list back into a plain list; the
            // earlier checkedItem is kept but no longer used.
            this.singleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            this.singleChoice = true;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(resId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /**
         * A tap on a list item leaves the dialog open; the item listener closes it when done.
         */
        public Builder keepOpenOnItemClick() {
            keepOpenOnItemClick = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public FLAlertDialog create() {
            // Each create() makes a new dialog. The item click handler below reads singleChoice,
            // itemsListener and keepOpenOnItemClick from this builder when a row is tapped, so
            // changing the builder after create also changes how existing dialogs behave.
            final FLAlertDialog dialog = new FLAlertDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            } else if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (items != null) {
                final ListView list = new ListView(context);
                // Single-choice rows use the platform layout with a radio mark; plain lists use
                // the one-line text row.
                list.setAdapter(new ArrayAdapter<>(context, singleChoice
                        ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1, items));
                if (singleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // Seeded even when checkedItem is -1, so getSelectedIndex reports the
                    // preselected row before any tap.
                    dialog.selectedIndex = checkedItem;
                    if (checkedItem >= 0) {
                        list.setItemChecked(checkedItem, true);
                        // Scrolls the preselected row into view as well as checking it.
                        list.setSelection(checkedItem);
                    }
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if (singleChoice) {
                            // Recorded before the listener runs, so the listener can already read
                            // the new value with getSelectedIndex.
                            dialog.selectedIndex = position;
                        }
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, position);
                        }
                        // For a plain list, a tap on position 2 calls the listener with (dialog,
                        // 2) and then dismisses the dialog. A single-choice list stays open for a
                        // button to confirm.
                        if (!singleChoice && !keepOpenOnItemClick) {
                            dialog.dismiss();
                        }
                    }
                });
                // The list takes precedence: a view set together with items is never added.
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                // A button appears only when its text is set; a listener given with null text is
                // dropped.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            // Cancelable by default, through the builder field's initial value.
            dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }

        public FLAlertDialog show() {
            // Builds a new dialog on every call and shows it.
            FLAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
