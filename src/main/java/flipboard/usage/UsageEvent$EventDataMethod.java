/*
 * Usage event values telling whether an action came with a caption.
 */
package flipboard.usage;

public enum UsageEvent$EventDataMethod {
    with_caption, without_caption
}
