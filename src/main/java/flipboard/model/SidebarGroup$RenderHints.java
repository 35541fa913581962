/*
 * Plain JSON holder. EDU_MODULES comes from Arrays.asList, so it is fixed-size: add or remove
 * throws UnsupportedOperationException, while set would change it for every reader.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Arrays;
import java.util.List;

/**
 * How a sidebar group is shown: its page box type, style, the page it goes on and a background.
 */
public class SidebarGroup$RenderHints extends JsonSerializable {
    /**
     * Page box types shown as an education module (a prompt with one action button).
     */
    public static final List<String> EDU_MODULES = Arrays.asList("pageboxCreateAccount", "pageboxAddService",
            "pageboxFindFriends", "pageboxCompleteProfile");

    public String type;
    public String style;
    public int pageIndex;
    public Image backgroundImage;
}
