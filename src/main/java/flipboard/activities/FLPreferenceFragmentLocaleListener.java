/*
 * Handles a tap in the locale picker built by FLPreferenceFragment.showLocaleDialog, using the
 * same label array the dialog shows. "System Provided" removes the locale override, "Custom..."
 * opens a free-text editor, and any other label, including an extra first row holding a custom
 * locale, is stored as the override. Each saving path refreshes the fragment's locale summary and
 * offers an app restart through LaunchActivity.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.dialog.FLAlertDialog;

/**
 * Click handler for the locale list. localeLabels holds the option labels exactly as shown in the dialog,
 * including any extra first row for a custom locale.
 */
class FLPreferenceFragmentLocaleListener implements DialogInterface.OnClickListener  {
    final String[] localeLabels;
    final String currentLocale;
    final FLPreferenceFragment fragment;
    FLPreferenceFragmentLocaleListener(FLPreferenceFragment fragment, String[] localeLabels, String currentLocale) {
        this.fragment = fragment;
        this.localeLabels = localeLabels;
        this.currentLocale = currentLocale;
    }

    /**
     * which indexes localeLabels directly, so the array must be the one the dialog shows; with an
     * extra custom first row every preset sits one index later. Cancel in the custom editor
     * reopens the picker through showLocaleDialog.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        final String locale = this.localeLabels[which];
        if ("Custom...".equals(locale)) {
            dialog.dismiss();
            final FLEditText input = new FLEditText(this.fragment.getActivity());
            input.setHint("en_US");
            input.setText(currentLocale);
            new FLAlertDialog.Builder(this.fragment.context)
                    .setTitle("Enter a locale:")
                    .setView(input)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Spaces are stripped, so " en US " becomes "enUS"; empty text removes
                            // the override. The restart prompt appears even when the override was
                            // removed.
                            String newValue = input.getText().toString().trim().replace(" ", "");
                            if (newValue.isEmpty()) {
                                fragment.prefs.edit().remove("locale_override").apply();
                            } else {
                                fragment.prefs.edit().putString("locale_override", newValue).apply();
                            }
                            input.setText(newValue);
                            fragment.refreshPreference("locale_override");
                            new FLAlertDialog.Builder(fragment.context)
                                    .setMessage("Restart required for settings change.")
                                    .setNegativeButton("Later", null)
                                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            FlipboardApplication.restartApp(fragment.context, new Intent(fragment.context, LaunchActivity.class));
                                        }
                                    }).show();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { fragment.showLocaleDialog(); }
                    }).show();
        } else {
            if ("System Provided".equals(locale)) {
                this.fragment.prefs.edit().remove("locale_override").apply();
            } else {
                this.fragment.prefs.edit().putString("locale_override", locale).apply();
            }
            this.fragment.refreshPreference("locale_override");
            new FLAlertDialog.Builder(this.fragment.context)
                    .setMessage("Restart required for settings change.")
                    .setNegativeButton("Later", null)
                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlipboardApplication.restartApp(fragment.context, new Intent(fragment.context, LaunchActivity.class));
                        }
                    }).show();
        }
    }
}
