/*
 * Shows an education pagebox that invites the user to create an account, add a service, find
 * friends or complete a profile, chosen by the type string in the pagebox's render hints.
 * setPagebox stores the sidebar group and its hints and passes that type on as the model.
 * onModelChanged then picks the matching title, body and button texts and the background image.
 * bindItem only records the section's remote id. A tap logs a pagebox_tap usage event with that id
 * and the hint data, then opens the screen that matches the current type.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$CommonEventData;

public class EducationModuleView extends GenericEducationView<String> implements View.OnClickListener, PageboxView {

    /**
     * Remote id of the bound section, sent with every tap event; it stays null until bindItem
     * receives a non-null section.
     */
    private String sectionId;
    private SidebarGroup sidebarGroup;
    private SidebarGroup$RenderHints renderHints;

    public EducationModuleView(Context context) {
        super(context);
    }

    public EducationModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EducationModuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // The background image and the button share one listener, so a tap on either runs the same
        // onClick path.
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        this.sidebarGroup = sidebarGroup;
        // The hints are stored before setModel is called, because onModelChanged reads the
        // background image from renderHints and onClick reads the type and page index from it.
        renderHints = sidebarGroup.getPageboxHints();
        setModel(renderHints.type);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        if (section != null) {
            sectionId = section.tocSection.remoteid;
        }
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // With no model set, a tap does nothing: no event is logged and no screen opens.
        if (model != null) {
            // The event is submitted before the switch, so it is logged even when the type matches
            // no case and nothing is launched.
            UsageEvent event = new UsageEvent(UsageEvent$EventAction.pagebox_tap, UsageEvent$EventCategory.section);
            event.set(UsageEvent$CommonEventData.section_id, sectionId);
            event.set(UsageEvent$CommonEventData.display_style, renderHints.type);
            event.set(UsageEvent$CommonEventData.type, sidebarGroup.usageType);
            event.set(UsageEvent$CommonEventData.page_num, renderHints.pageIndex);
            event.submit();

            Intent intent;
            switch (model) {
                case "pageboxCreateAccount": {
                    intent = new Intent(getContext(), CreateAccountActivity.class);
                    getContext().startActivity(intent);
                    break;
                }
                case "pageboxAddService": {
                    String title = getResources().getString(R.string.add_service_title);
                    // Add-service and find-friends both open the generic fragment activity, each
                    // with its own title string and its own number argument.
                    intent = GenericFragmentActivity.createIntent(getContext(), title, 2);
                    getContext().startActivity(intent);
                    break;
                }
                case "pageboxFindFriends": {
                    String title = getResources().getString(R.string.find_friends_title);
                    intent = GenericFragmentActivity.createIntent(getContext(), title, 5);
                    getContext().startActivity(intent);
                    break;
                }
                case "pageboxCompleteProfile": {
                    // Complete-profile opens the account update screen, while create-account opens
                    // the account creation screen.
                    intent = new Intent(getContext(), UpdateAccountActivity.class);
                    getContext().startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    protected final void onModelChanged() {
        // Zero stays as the id for an unknown type, so the texts are left unset in that
        // case.
        int titleTextId = 0;
        int bodyTextId = 0;
        int buttonTextId = 0;
        switch (model) {
            case "pageboxCreateAccount":
                titleTextId = R.string.edu_create_account_title;
                bodyTextId = R.string.edu_create_account_body;
                buttonTextId = R.string.edu_create_account_button;
                break;
            case "pageboxAddService":
                titleTextId = R.string.edu_add_service_title;
                bodyTextId = R.string.edu_add_service_body;
                buttonTextId = R.string.edu_add_service_button;
                break;
            case "pageboxFindFriends":
                titleTextId = R.string.edu_find_friends_title;
                bodyTextId = R.string.edu_find_friends_body;
                buttonTextId = R.string.edu_find_friends_button;
                break;
            case "pageboxCompleteProfile":
                titleTextId = R.string.edu_complete_profile_title;
                bodyTextId = R.string.edu_complete_profile_body;
                buttonTextId = R.string.edu_complete_profile_button;
                break;
        }
        // Testing only the title id is enough, because each case sets all three ids together.
        if (titleTextId != 0) {
            titleTextView.setText(titleTextId);
            bodyTextView.setText(bodyTextId);
            buttonView.setText(buttonTextId);
        }
        // The background image and header icon are set for every type, including one that matched
        // no case.
        backgroundImageView.setImage(renderHints.backgroundImage);
        this.headerIconView.setImageResource(R.drawable.education_header_icon);
    }
}
