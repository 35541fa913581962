/*
 * A LayoutInflater factory that builds each view itself through the given inflater. A tag with a
 * package is created as written, and a bare tag is tried under android.widget, android.webkit and
 * android.view in turn. Any failure is logged and turned into null, which leaves the view to the
 * inflater's own creation path instead of throwing from the factory.
 */
package flipboard.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A LayoutInflater factory that guards inflation against the crashes some Samsung firmware throws
 * while creating its own replacement views: it creates each view itself through the inflater, and
 * returns null (leaving the view to the inflater's default path) when that fails.
 */
public class FixSamsungCrashFactory implements LayoutInflater.Factory {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.view."};

    private final LayoutInflater inflater;

    public FixSamsungCrashFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        try {
            // A dot marks a full class name, such as a custom view, which needs no prefix.
            if (name.indexOf('.') >= 0) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                try {
                    // The first package that has the class wins; a tag found in none of them falls
                    // through to null.
                    return inflater.createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        } catch (Exception e) {
            Log.main.warning("inflating %s failed: %s", name, e);
        }
        return null;
    }
}
