/*
 * The five positions a tablet post card can give its image.
 */
package flipboard.gui.section.item;

/**
 * Where a tablet post card puts its image.
 */
public enum PostItemTablet$Layout {
    IMAGE_TOP,
    IMAGE_RIGHT,
    IMAGE_RIGHT_FULL_HEIGHT,
    FULL_BLEED,
    NO_IMAGE
}
