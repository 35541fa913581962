/*
 * Where a section was opened from. UsageV2MigrationHelper matches v1 source strings against these
 * by constant name.
 */
package flipboard.usage;

public enum UsageEvent$SectionNavFrom {
    background, content_guide, content_guide_brick, fast_section_switcher, first_time_startup, layout, profile,
    samsung_my_magazine, simple_content_guide, startup, tab, toc, topic_tag
}
