/*
 * Where a follow came from, passed along when sections are added. The sstream receiver, for
 * example, always uses sstream_default.
 */
package flipboard.usage;

public enum UsageEvent$FollowFrom {
    pagebox, user_profile_layout, profile, user_rec, find_friends, reflip_list,
    likes_list, self_followers_list, followers_list,
    find_friends_contacts, find_friends_flipboard, find_friends_facebook,
    find_friends_twitter, find_friends_googleplus, social_card, notifications_list,
    house_ad, hint, flip_feed, topic_picker, content_guide, social_login, first_launch,
    sstream_default, briefing_default, default_toc, app_link
}
