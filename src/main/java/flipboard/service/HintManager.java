/*
 * Hint texts come from the watched remote file hints.json, parsed into the volatile hints table
 * whenever it loads. showHint makes its cheap checks on the calling thread, then builds and shows
 * the popup on the UI thread, where it checks again. The showing map, guarded by its own lock,
 * holds the popups on screen, and isShowing is derived from it. Each popup's dismiss listener
 * removes its entry, so dismissHint and removeHint only need to dismiss popups. Cleanup of the map
 * then follows through that listener.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the one-time hints of hints.json (hint id to text) next to the views they explain. Each
 * hint is shown once per install; one hint is on screen at a time.
 */
public class HintManager {
    static final Log log = Log.getLog("hints");

    public static HintManager instance;
    /** Turned on by group 2 of experiment 78; no hint is shown while false. */
    public static boolean hintEnabled;

    final FlipboardManager manager;
    final SharedPreferences prefs;
    /**
     * The load callback replaces this table and showHint reads it. It stays null until the first
     * load, and then every hint is skipped.
     */
    private volatile FLObject hints;
    /** Hints on screen, by id. */
    private final Map<String, PopupWindow> showing = new HashMap<>();
    /**
     * Written only under the showing lock but read without it in showHint, so it acts as a quick
     * early-out rather than a strict guard.
     */
    public boolean isShowing;

    HintManager(FlipboardManager manager) {
        instance = this;
        this.manager = manager;
        this.prefs = manager.sharedPreferences;
        // A failed load or maintenance is only logged, so any table loaded earlier stays in use.
        manager.watchRemoteFile("hints.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                hints = JsonSerializationWrapper.fromBytes(bytes, FLObject.class);
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("hints.json failed: %s", error);
            }

            @Override
            public void onFileMaintenance(String reason) {
                log.warning("hints.json: maintenance %s", reason);
            }
        });
    }

    /**
     * Shows the hint below the view, unless hints are off, it was shown before, another hint is
     * on screen or hints.json has no text for it.
     */
    public final void showHint(final View anchor, final String hintId) {
        // Each hint has its own preference key, so hint "x" is recorded as "hint_shown_x".
        if (!hintEnabled || anchor == null || isShowing || prefs.getBoolean("hint_shown_" + hintId, false)) {
            return;
        }
        // A local copy, so the null check and getString use the same table even if a reload swaps
        // it in between.
        FLObject table = hints;
        final String text = table == null ? null : table.getString(hintId);
        if (text == null) {
            return;
        }
        manager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the anchor may have left its window or
                // another hint may have appeared since the post. The popup needs the anchor's
                // window token to be shown.
                if (anchor.getWindowToken() == null || isShowing) {
                    return;
                }
                Context context = anchor.getContext();
                TextView view = new TextView(context);
                view.setText(text);
                view.setTextColor(Color.WHITE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // Converts 10 dp to pixels; for example, a density of 2.0 gives 20 px on each
                // side.
                int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background lets touches outside dismiss the popup, which runs the listener
                // below.
                popup.setBackgroundDrawable(new ColorDrawable(0xdd222222));
                popup.setOutsideTouchable(true);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        synchronized (showing) {
                            showing.remove(hintId);
                            // Recomputed rather than set to false, since other hints may still be
                            // in the map.
                            isShowing = !showing.isEmpty();
                        }
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                synchronized (showing) {
                    showing.put(hintId, popup);
                    isShowing = true;
                }
                // The hint is marked as shown before it is displayed, so it will not come back
                // even if it is dismissed at once.
                prefs.edit().putBoolean("hint_shown_" + hintId, true).apply();
                popup.showAsDropDown(anchor);
            }
        });
    }

    /**
     * Closes the hints on screen.
     */
    public final void dismissHint() {
        final PopupWindow[] popups;
        synchronized (showing) {
            // Copied under the lock, because each dismiss calls the listener that removes entries
            // from this map. Looping over the live map would fail part way through.
            popups = showing.values().toArray(new PopupWindow[0]);
        }
        manager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PopupWindow popup : popups) {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Closes the hint of that id if it is on screen.
     */
    public final void removeHint(String hintId) {
        final PopupWindow popup;
        synchronized (showing) {
            // Only looked up here; the popup's dismiss listener removes the entry once it closes.
            popup = showing.get(hintId);
        }
        if (popup != null) {
            manager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            });
        }
    }
}
