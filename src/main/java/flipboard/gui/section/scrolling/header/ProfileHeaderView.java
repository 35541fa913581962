/*
 * Builds the head of the profile screen as a vertical stack: an action bar, the avatar, the name
 * and a metric bar. The action bar and the metric bar are each wrapped in a component object that
 * holds their state. bind fills the avatar and name from an Account. It then asks FlipboardManager
 * for commentary on the account's profile section, passing the metric component's observer, so the
 * metric values arrive through that observer and are not set here.
 */
package flipboard.gui.section.scrolling.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.FLImageView;
import flipboard.gui.MetricBar;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.section.scrolling.component.ActionBarComponent;
import flipboard.gui.section.scrolling.component.MetricBarComponent;
import flipboard.gui.section.scrolling.component.MetricBarComponent$OnMetricClickListener;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.Collections;

/**
 * The head of the profile screen: an action bar, the account's avatar and name, and a bar with the
 * profile's metrics, which are fetched for the account's profile section.
 */
public class ProfileHeaderView extends LinearLayout {
    final FLActionBar actionBar;
    final ActionBarComponent actionBarComponent;
    final FLImageView avatarView;
    final TextView nameView;
    final MetricBarComponent metricBarComponent;

    public ProfileHeaderView(Context context) {
        this(context, null);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        actionBar = new FLActionBar(context);
        addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The component keeps a reference to this action bar, so visibility has to be changed on
        // both. setShowActionBar does this.
        actionBarComponent = new ActionBarComponent(actionBar);
        avatarView = new FLImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int avatarSize = (int) (72 * density);
        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        // A 16 dp top margin separates the 72 dp avatar from the action bar above it.
        avatarParams.topMargin = (int) (16 * density);
        addView(avatarView, avatarParams);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        nameView.setTextColor(Color.BLACK);
        nameView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * density);
        nameView.setPadding(padding, padding, padding, padding);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        MetricBar metricBar = new MetricBar(context);
        addView(metricBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        metricBarComponent = new MetricBarComponent(metricBar);
    }

    public void setOnMetricClickListener(MetricBarComponent$OnMetricClickListener listener) {
        // Stored on the component, which handles clicks on the metric bar.
        metricBarComponent.metricClickListener = listener;
    }

    public void setShowActionBar(boolean show) {
        // Sets the component's visible flag along with the view's visibility, so the two stay in
        // step.
        actionBarComponent.visible = show;
        actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the account's avatar and name, or neither when there is no account, and asks for the
     * metrics of the account's profile.
     */
    public void bind(Account account, String uid) {
        // With no account, the avatar is hidden, the name is cleared and the metric bar item state
        // is set to false. The method returns before any commentary request is made.
        if (account == null) {
            avatarView.setVisibility(View.GONE);
            nameView.setText(null);
            metricBarComponent.metricBar.setItemState(false);
            return;
        }
        String avatar = account.userService.getProfileImage();
        if (avatar != null) {
            avatarView.setImage(avatar);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        nameView.setText(account.getName());
        // Set to true before the request, so the state is already switched whether or not a
        // profile id follows.
        metricBarComponent.metricBar.setItemState(true);
        // No request is made when the account has no profile section or that section has no
        // remoteid.
        String profileId = account.userService.profileSection != null ? account.userService.profileSection.remoteid : null;
        if (profileId != null) {
            // Asks for commentary on just this one profile id, for the current user, with results
            // going to the metric component's observer.
            FlipboardManager.instance.getCommentary(FlipboardManager.instance.user, Collections.singletonList(profileId),
                    metricBarComponent.commentaryObserver);
        }
    }
}
