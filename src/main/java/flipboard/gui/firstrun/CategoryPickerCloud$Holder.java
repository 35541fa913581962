/*
 * Plain holder with no logic; each field is one topic view of a cloud row.
 */
package flipboard.gui.firstrun;

import android.view.View;

/**
 * The four topic slots of one row of the topic picker cloud.
 */
class CategoryPickerCloud$Holder {
    View topic0;
    View topic1;
    View topic2;
    View topic3;
}
