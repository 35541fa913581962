package flipboard.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.StatFs;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigService;
import flipboard.model.SectionPageTemplate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android helpers: screen and display sizes, paints, views, intents and device facts.
 */
public class AndroidUtil {
    /**
     * The metrics of the whole display.
     */
    public static final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Broadcast to the news stream app when the user it should sync to changes; extras uid, tuuid
     * and logged_in_to_service.
     */
    public static final String ACTION_SSTREAM_SYNC = "flipboard.app.action.SSTREAM_SYNC";

    /**
     * An executor of background threads, made as needed and kept a minute when idle.
     */
    public static Executor createExecutor() {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "flipboard-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The time the installed package was last built into place on this device (installed or updated),
     * or else the time its package file was written, as "yyyy-MM-dd HH:mm, Z"; "unknown" when
     * neither is known.
     */
    public static String getBuildDate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long time = info.lastUpdateTime;
            if (time <= 0 && info.applicationInfo != null && info.applicationInfo.sourceDir != null) {
                time = new File(info.applicationInfo.sourceDir).lastModified();
            }
            if (time > 0) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm, Z", Locale.US).format(new Date(time));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.main.warning("no package info: %s", e);
        }
        return "unknown";
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Smooth text drawing: anti-aliased, subpixel-positioned glyphs.
     */
    public static void setupPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    /**
     * setupPaint, plus bitmap filtering for the icons drawn by buttons.
     */
    public static void preparePaint(Paint paint) {
        setupPaint(paint);
        paint.setFilterBitmap(true);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * The system's web user agent, or the VM's http.agent when there is none.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    public static int bytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * An intent that shows the URL; null without one.
     */
    public static Intent getSponsoredIntent(Activity activity, String url) {
        if (url == null) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, null);
    }

    /**
     * Shows the URL in the app that handles it; the section it was opened from goes with it as
     * "sid".
     */
    public static void openUrl(Context context, String url, String sectionId) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (sectionId != null) {
            intent.putExtra("sid", sectionId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.main.warning("no activity to view %s", url);
        }
    }

    public static void viewUrl(Activity activity, String url, String sectionId) {
        openUrl(activity, url, sectionId);
    }

    /**
     * Opens the URL of a source magazine in this app when it handles it, else wherever it is
     * handled.
     */
    public static void openSourceMagazineUrl(Context context, String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            openUrl(context, url);
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Runs the callback with the view once, after its next layout pass.
     */
    public static void addOnGlobalLayoutListener(final View view, final Callback<View> callback) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onResult(view);
            }
        });
    }

    /**
     * Tints an icon: white over an image, grey elsewhere; checked shows the checked colour.
     */
    public static void applyIconStyle(FLCameleonImageView icon, boolean overImage, boolean checked) {
        if (icon == null) {
            return;
        }
        icon.setDefaultAndCheckedColors(overImage ? R.color.white : R.color.gray_medium);
        icon.setChecked(checked);
    }

    /**
     * Tints a like, comment or flip button: white on the inverted (dark) bar, grey on the light one;
     * checked (liked) shows the checked colour.
     */
    public static void tintSocialButton(FLCameleonImageView button, boolean inverted, boolean checked) {
        if (button == null) {
            return;
        }
        button.setDefaultAndCheckedColors(inverted ? R.color.white : R.color.gray_medium);
        button.setChecked(checked);
    }

    public static int getLikeIcon(ConfigService service) {
        return R.drawable.action_like;
    }

    public static int getSourceIcon(ConfigService service) {
        return R.drawable.action_source;
    }

    /**
     * The template used for profile pages, among those that fit this screen.
     */
    public static SectionPageTemplate getProfileTemplate() {
        return FlipboardApplication.instance.getTemplateByName("Profile");
    }

    public static String concat(String a, String b) {
        return String.valueOf(a) + b;
    }

    public static int getScreenWidth() {
        return FlipboardApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return FlipboardApplication.instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getScreenSize(activity).y;
    }

    public static int getDisplayWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getDisplayHeight() {
        return displayMetrics.heightPixels;
    }

    /**
     * The size of the activity's display in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height left to the activity's content: the display less the status bar.
     */
    public static int getAvailableHeight(Activity activity) {
        return getScreenHeight(activity) - getStatusBarHeight(activity);
    }

    /**
     * The bytes free to the app on the file system of the path.
     */
    public static long getAvailableSpace(File path) {
        while (path != null && !path.exists()) {
            path = path.getParentFile();
        }
        if (path == null) {
            return 0;
        }
        return new StatFs(path.getPath()).getAvailableBytes();
    }

    /**
     * A page is near when it is the current one or next to it, or two away while the pages move.
     */
    public static boolean isPageNearby(boolean moving, int pageOffset) {
        return Math.abs(pageOffset) <= (moving ? 2 : 1);
    }

    public static boolean isOffscreen(boolean moving, int pageOffset) {
        return !isPageNearby(moving, pageOffset);
    }

    /**
     * Images are not fetched ahead on low-RAM devices.
     */
    public static boolean isPrefetchDisabled() {
        ActivityManager am = (ActivityManager) FlipboardApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice();
    }

    public static boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            FlipboardApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows HTML text with working links.
     */
    public static void setHtmlText(TextView view, String html) {
        view.setText(Html.fromHtml(html));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows HTML text in which both the links and the bare web addresses and emails work.
     */
    public static void setLinkifiedText(TextView view, String html) {
        Spannable text = new SpannableString(Html.fromHtml(html));
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets the visibility of a view that may be null.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Enables or disables the view and its children down to depth levels (0: the view alone).
     */
    public static void setEnabled(View view, boolean enabled, int depth) {
        view.setEnabled(enabled);
        if (depth > 0 && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled, depth - 1);
            }
        }
    }

    /**
     * Shows a progress dialog with the message under the tag "loading" and returns it.
     */
    public static FLProgressDialogFragment showLoadingDialog(FlipboardActivity activity, String message) {
        FLProgressDialogFragment dialog = new FLProgressDialogFragment();
        dialog.message = message;
        dialog.show(activity.getSupportFragmentManager(), "loading");
        return dialog;
    }

    public static void showMessage(FlipboardActivity activity, String message) {
        FLToast.show(activity, message);
    }

    /**
     * Tells the news stream app which user to sync to; only apps signed like this one, which
     * hold its SSTREAM_SYNC permission, receive it.
     */
    public static void sendSstreamSync(String uid, String tuuid, String serviceName) {
        Intent intent = new Intent(ACTION_SSTREAM_SYNC);
        intent.putExtra("uid", uid);
        intent.putExtra("tuuid", tuuid);
        if (serviceName != null) {
            intent.putExtra("logged_in_to_service", serviceName);
        }
        FlipboardApplication.instance.sendBroadcast(intent, "flipboard.app.permission.SSTREAM_SYNC");
    }
}
