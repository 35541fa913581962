/*
 * Fixed set of actions a usage event can record, ranging from viewing and flipping items to
 * following, sharing, notifications, sign-in and sign-up screens, and contributor invites.
 */
package flipboard.usage;

public enum UsageEvent$EventAction {
    display_item, enter, viewed, exit, activated,
    flip_response_dialog, flip_response_also_flipped_tap,
    like, unlike, show_default_mag_opts, flip_to_default_mag,
    subscribe, unsubscribe, show_user_profile,
    social_card_view,
    flip, tap_flip, create, add_to_cart, view_cart, schedule_notification, click_notification,
    share, comment, system_notification, trigger_notification, receive, navigate, follow,
    unfollow, hint, hint_dismiss, hint_tap, pagebox_tap, show_find_friends, connect_find_friends,
    follow_all_find_friends, pagebox_display, exit_signup, enter_signup,
    exit_signin, enter_signin, push_message,
    open_flipboard, click, save_image, read_later, invite_contributor, compose, mute, reply,
    receive_contributor_invite, accept_contributor_invite,
    display_page, tap, login;
}
