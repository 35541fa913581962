package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.settings.Settings;
import flipboard.util.Format;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * A connected service account ("account_id", shown with "account_name", "account_username" and
 * "account_image"), with an on/off row for each setting of the service's class under flipboard.settings:
 * signing out of it removes the account and closes the screen with
 * RESULT_SIGNED_OUT, the result the settings page refreshes its read-later services on.
 */
public class ServiceSettingsActivity extends FlipboardActivity {
    static final int RESULT_SIGNED_OUT = 10;

    String accountId;
    String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        accountId = intent.getStringExtra("account_id");
        accountName = intent.getStringExtra("account_name");
        if (accountId == null) {
            finish();
            return;
        }
        LinearLayout content = setFormContentView(accountName != null ? accountName : accountId);
        String image = intent.getStringExtra("account_image");
        if (image != null) {
            FLImageView avatar = new FLImageView(this);
            avatar.setImage(image);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            content.addView(avatar, new LinearLayout.LayoutParams(size, size));
        }
        String username = intent.getStringExtra("account_username");
        if (username != null) {
            TextView usernameView = new TextView(this);
            usernameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            usernameView.setText(username);
            content.addView(usernameView);
        }
        addSettingRows(content);
        addFormButton(content, R.string.sign_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSignOut();
            }
        });
    }

    /**
     * One row per public static boolean of the settings class named after the service id (as the
     * settings page finds it), labelled through its STRINGS ("<id>_<field>"); a change sets the field,
     * stores it under the field's name and tells Settings.onChange.
     */
    @SuppressWarnings("unchecked")
    final void addSettingRows(LinearLayout content) {
        try {
            final Class<? extends Settings> settingsClass = (Class<? extends Settings>) Class.forName(Format.format(
                    "flipboard.settings.%s%s", accountId.substring(0, 1).toUpperCase(), accountId.substring(1)));
            Map<String, Integer> strings = (Map<String, Integer>) settingsClass.getField("STRINGS").get(null);
            for (final Field field : settingsClass.getFields()) {
                if (field.getType() != Boolean.TYPE) {
                    continue;
                }
                Integer label = strings.get(accountId + "_" + field.getName());
                CheckBox row = addToForm(content, new CheckBox(this));
                row.setText(label != null ? getText(label) : field.getName());
                row.setChecked(field.getBoolean(null));
                row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        try {
                            field.setBoolean(null, checked);
                        } catch (IllegalAccessException e) {
                            log.warning(e);
                            return;
                        }
                        Settings.getPrefsFor(settingsClass).edit().putBoolean(field.getName(), checked).apply();
                        Settings.onChange(settingsClass, field.getName());
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            // no settings class for this service
        }
    }

    final void confirmSignOut() {
        String name = accountName != null ? accountName : accountId;
        showAlert(new FLAlertDialog.Builder(this)
                .setTitle(Format.format(getString(R.string.sign_out_service_format), name))
                .setMessage(Format.format(getString(R.string.sign_out_service_detail_format), name))
                .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.logoutService(accountId);
                        setResult(RESULT_SIGNED_OUT, new Intent().putExtra("account_id", accountId));
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null));
    }
}
