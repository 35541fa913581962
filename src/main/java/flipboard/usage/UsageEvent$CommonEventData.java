/*
 * Fixed set of common field keys a usage event can carry, from section, item and magazine
 * identifiers to counts such as flip_count and time_spent.
 */
package flipboard.usage;

public enum UsageEvent$CommonEventData {
    section_id, item_id, item_type, magazine_list, magazine_id, magazine_type, magazine_name, magazine_category,
    sponsored_campaign, item_sponsored_campaign, partner_id, item_partner_id,
    partner_paywall_status, partner_paywall_access_level,
    target_id, url, source, type, display_style, item_density_override,
    method, page_num, number_items, tap_count, flip_count, time_spent, layout_time_spent,
    success, nav_from, server_properties, view_count, num_items, search_term;
}
