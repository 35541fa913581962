package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.util.Format;

/**
 * A connected service account ("account_id", shown with "account_name", "account_username" and
 * "account_image"): signing out of it removes the account and closes the screen with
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
        addFormButton(content, R.string.sign_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSignOut();
            }
        });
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
