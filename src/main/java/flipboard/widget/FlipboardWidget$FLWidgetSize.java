/*
 * Four widget size classes, declared from smallest to largest.
 */
package flipboard.widget;

/**
 * Size class of a placed widget, from its reported minimum width and height.
 */
public enum FlipboardWidget$FLWidgetSize {
    Small, Medium, MedLarge, Large
}
