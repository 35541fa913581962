/*
 * Tracks A/B experiment assignments as comma-separated name_group strings from two sources:
 * entries the app records itself, kept in shared preferences, and an object sent by the server.
 * saveServerExperiments persists the server object as JSON and loadServerExperiments replays it
 * from preferences. Both go through applyServerExperiments, which sets static switches in other
 * classes for recognized client-test keys and collects the other entries. The static
 * serverExperiments and clientTests strings hold that result, and getAllExperiments joins them
 * with the stored client list.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.util.Format;

public class Experiments {
    /**
     * Comma-separated name_group list of server entries not flagged as client tests; null until
     * applyServerExperiments has seen at least one such entry.
     */
    private static String serverExperiments;
    /**
     * Client-test entries that were applied; rebuilt from empty on every applyServerExperiments
     * call.
     */
    private static StringBuilder clientTests = new StringBuilder();

    /**
     * Both arguments are formatted with %s. For example, name "foo" and group 2 give "foo_2", and
     * a stored "bar_1" becomes "bar_1,foo_2".
     */
    public static void recordClientExperiment(Object name, Object group) {
        String entry = Format.format("%s_%s", name, group);
        String experiments = FlipboardManager.instance.prefs.getString("experiments_from_client", null);
        if (experiments == null || experiments.length() == 0) {
            experiments = entry;
        } else if (!experiments.contains(entry)) {
            experiments = Format.format("%s,%s", experiments, entry);
        }
        FlipboardManager.instance.prefs.edit().putString("experiments_from_client", experiments).apply();
    }

    public static void saveServerExperiments(FLObject serverExperiments) {
        // A null argument is ignored, so neither the stored JSON nor the in-memory state changes.
        if (serverExperiments != null) {
            FlipboardManager.instance.prefs.edit().putString("experiments_from_server", JsonSerializationWrapper.toJsonString(serverExperiments)).apply();
            applyServerExperiments(serverExperiments);
        }
    }

    /**
     * Reads from the preferences passed in rather than from FlipboardManager, so it can run before
     * that instance is used.
     */
    public static void loadServerExperiments(SharedPreferences prefs) {
        String str = prefs.getString("experiments_from_server", null);
        if (str != null) {
            applyServerExperiments(JsonSerializationWrapper.fromJsonString(str, FLObject.class));
        }
    }

    /**
     * Order is stored client entries, then server entries, then applied client tests, each joined
     * by a comma. Empty parts are skipped, so with none set the result is "".
     */
    public static String getAllExperiments() {
        StringBuilder builder = new StringBuilder();
        String experiments = FlipboardManager.instance.prefs.getString("experiments_from_client", null);
        if (experiments != null && experiments.length() > 0) {
            builder.append(experiments);
        }
        if (serverExperiments != null) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(serverExperiments);
        }
        if (clientTests != null && clientTests.length() > 0) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(clientTests);
        }
        return builder.toString();
    }


    private static void applyServerExperiments(FLObject serverExperiments) {
        StringBuilder builder = new StringBuilder();
        // Reset before the loop, so client tests from an earlier call do not linger.
        clientTests = new StringBuilder();
        for (String key: serverExperiments.keySet()) {
            FLObject info = serverExperiments.getObject(key);
            boolean isClientTest = info.getBoolean("client_test", false);
            // A missing group becomes "", which matches no named case and takes each inner
            // switch's default.
            String group = info.getString("group", "");
            if (isClientTest) {
                switch (key) {
                    case "78": {
                        if ("2".equals(group)) {
                            HintManager.hintEnabled = true;
                        } else {
                            HintManager.hintEnabled = false;
                        }
                        break;
                    }
                    case "80": {
                        // resource ids
                        switch (group) {
                            // Index 0 of themeIds takes color ids and index 1 takes drawable ids.
                            case "3": {
                                FlipboardManager.themeIds[0][0] = R.color.done_button_text;
                                FlipboardManager.themeIds[0][1] = R.color.white;
                                FlipboardManager.themeIds[1][0] = R.drawable.theme3_drawable_0;
                                FlipboardManager.themeIds[1][1] = R.drawable.theme3_drawable_1;
                                break;
                            }
                            case "2": {
                                FlipboardManager.themeIds[0][0] = R.color.white;
                                FlipboardManager.themeIds[0][1] = R.color.theme2_color_1;
                                FlipboardManager.themeIds[1][0] = R.drawable.theme1_drawable_0;
                                FlipboardManager.themeIds[1][1] = R.drawable.theme2_drawable_1;
                                break;
                            }
                            // Group "1", any unknown group and "" all fall through to the same
                            // values.
                            case "1":
                            default: {
                                FlipboardManager.themeIds[0][0] = R.color.white;
                                FlipboardManager.themeIds[0][1] = R.color.theme1_color_1;
                                FlipboardManager.themeIds[1][0] = R.drawable.theme1_drawable_0;
                                FlipboardManager.themeIds[1][1] = R.drawable.theme1_drawable_1;
                                break;
                            }
                        }
                        break;
                    }
                    case "84": {
                        switch (group) {
                            case "2": {
                                SectionFragment.transitionDelayMs = 50;
                                break;
                            }
                            case "3": {
                                SectionFragment.transitionDelayMs = 100;
                                break;
                            }
                            case "4": {
                                SectionFragment.transitionDelayMs = 150;
                                break;
                            }
                            case "1":
                            default: {
                                SectionFragment.transitionDelayMs = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case "85": {
                        FlipboardManager.instance.fragmentFlag = "2".equals(group);
                        break;
                    }
                    default:{
                        // An unrecognized client-test key is skipped entirely: it changes nothing
                        // and appears in neither clientTests nor serverExperiments.
                        continue;
                    }
                }
                // Only reached after one of the recognized keys has been applied.
                recordClientTest(key, group);
            } else {
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(key);
                builder.append("_");
                builder.append(group);
            }
        }
        // If every entry was a client test, the previous serverExperiments value is kept rather
        // than cleared.
        if (builder.length() > 0) {
            Experiments.serverExperiments = builder.toString();
        }
    }

    /**
     * Appends name_group to clientTests, adding a comma first when the list is not empty.
     */
    private static void recordClientTest(String name, String group) {
        if (clientTests.length() != 0) {
            clientTests.append(',');
        }
        clientTests.append(name);
        clientTests.append('_');
        clientTests.append(group);
    }

}
