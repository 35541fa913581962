/*
 * Shows one article as a paginated page in a web view and lets the flip animation draw it page by
 * page. The constructor prepares the web view and the article URL; after the first layout,
 * FlipmagDetailViewTablet$6 calls loadPage, which injects window settings and loads the URL. The
 * page then reports back through FlipmagDetailViewTablet$FLBridge and
 * FlipmagDetailViewTablet$FlipmagWebViewClient, filling in the content size, links,
 * source-magazine URLs and social bar styles. drawPage, getNumberOfPages and setCurrentViewIndex
 * combine that state with insertedPages, which are extra views placed between web pages.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.FloatMath;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar$HomeButtonStyle;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Flap$SourceMagazineURLRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FlipmagDetailViewTablet extends FLViewFlipper implements DetailView {
  public static final Log log = Log.getLog("flipmag");
  public final FlipboardManager flipboardManager = FlipboardManager.instance;
  protected FeedItem item;
  /**
   * Set from the flipmag_to_flipmag_links preference; it turns on link collection and
   * source-magazine lookups.
   */
  boolean flipmagToFlipmagLinks = false;
  protected boolean tabletMode = FlipboardApplication.instance.tabletMode;
  /**
   * Display density, read in the constructor and used to convert between the page's CSS pixels and
   * device pixels.
   */
  protected float density = 1.0F;
  /**
   * Page size in device pixels, measured from the web view by loadPage. drawPage shifts by these
   * amounts per page, and they stay 0 until loadPage runs.
   */
  protected float pageWidth = 0.0F;
  /**
   * The same size in dp, rounded up.
   */
  float pageWidthDp;
  float pageHeightDp;
  protected float pageHeight = 0.0F;
  /**
   * Full scrolled content size in device pixels, reported by the page through the bridge or the
   * web view client.
   */
  protected float contentHeight = 0.0F;
  protected float contentWidth = 0.0F;
  /**
   * Maps each article link to its magazine URL. It is created by requestSourceMagazineUrls and
   * filled by the lookup replies.
   */
  Map<String, String> sourceMagazineUrls;
  /**
   * Distinct link URLs from parseHTMLForLinks, in first-seen order; the list is created on the
   * first add.
   */
  List<String> links;
  /**
   * Maps a web page index, not counting inserted pages, to the style the page asked for; "hidden"
   * hides the social bar on that page.
   */
  protected Map<Integer, String> socialBarStyles;
  public FLWebView webView;
  final FLAudioManager audioManager = flipboardManager.getAudioManager();
  /**
   * Created on the first audio request in handleUrl and removed on detach.
   */
  Observer<FLAudioManager, FLAudioManager$AudioMessage, Object> audioObserver;
  /**
   * Extra page views keyed by their position among all pages. Each one shifts the web pages after
   * it by one position.
   */
  public SparseArray<View> insertedPages = new SparseArray<>();
  private int currentViewIndex;
  private FLBusyView busyView;
  private View barView;
  private View overlayView;
  private View loadingView;
  /**
   * URL built in the constructor and loaded after the first layout. It is null once loaded, or
   * when there is no web content.
   */
  String pendingUrl;
  /**
   * Makes sure articleViewIsVisible is true in at most one generated script.
   */
  private boolean articleVisibilityReported = false;
  private SharedPreferences prefs;
  private int nextViewIndex;
  /**
   * True from construction until hideLoadingIndicator runs; link taps are ignored while it is set.
   */
  protected boolean isLoading;
  private FlipmagDetailViewTablet$FLBridge bridge;

  /**
   * Needs the context to be a FlipboardActivity. Opens the image in DetailActivity with the item's
   * section id and a custom transition.
   */
  static void showImageDetail(FlipmagDetailViewTablet tablet, String imageUrl) {
    FlipboardActivity flipboardActivity = (FlipboardActivity) tablet.getContext();
    Intent i = new Intent(flipboardActivity, DetailActivity.class);
    i.putExtra("detail_image_url", imageUrl);
    i.putExtra("sid", tablet.item.sectionID);
    tablet.getContext().startActivity(i);
    flipboardActivity.overridePendingTransition(R.anim.image_detail_enter, R.anim.image_detail_exit);
  }

  /**
   * Creates the list on first use and skips duplicates, so each distinct link is requested once
   * per call to requestSourceMagazineUrls.
   */
  static void addLink(FlipmagDetailViewTablet tablet, String url) {
    if (tablet.links == null) {
      tablet.links = new ArrayList<>();
    }
    if (!tablet.links.contains(url)) {
      tablet.links.add(url);
    }
  }

  /**
   * Used by FlipmagDetailViewTablet$6 after loading, so the next layout does not load the page
   * again.
   */
  static String clearPendingUrl(FlipmagDetailViewTablet tablet) {
    tablet.pendingUrl = null;
    return null;
  }

  // Asks the server for the flipmag version of every link found in the article.
  static void requestSourceMagazineUrls(FlipmagDetailViewTablet tablet) {
    // Sends one request for every collected link each time it is called, so a link looked up
    // before is requested again and its entry is replaced.
    if (tablet.links != null && !tablet.links.isEmpty()) {
      for (String link : tablet.links) {
        // The map exists before the first request, so every reply has somewhere to be stored.
        if (tablet.sourceMagazineUrls == null) {
          tablet.sourceMagazineUrls = new HashMap<>();
        }
        FlipmagDetailViewTablet$5 observer = new FlipmagDetailViewTablet$5(tablet, link);
        FlipboardManager manager = FlipboardManager.instance;
        User user = FlipboardManager.instance.user;
        // The link is URL-encoded for the request, but the reply is stored under the raw link,
        // which is what shouldOverrideUrlLoading compares against.
        String encodedLink = HttpUtil.encodeUrl(link);
        new Flap$SourceMagazineURLRequest(manager, user).request(encodedLink, observer);
      }
    }
  }

  /**
   * Builds the tablet or phone layout, shows the loading indicator and works out the article URL.
   * The URL is only stored in pendingUrl, because loadPage needs the web view's size, which is
   * known only after layout.
   */
  public FlipmagDetailViewTablet(FlipboardActivity activity, FeedItem feedItem) {
    super(activity);
    this.item = feedItem;
    this.socialBarStyles = new HashMap<>();
    if (FlipboardApplication.instance.tabletMode) {
      inflate(activity, R.layout.flipmag_detail_tablet, this);
      this.barView = findViewById(R.id.social_bar);
      this.overlayView = findViewById(R.id.flipmag_overlay);
    } else {
      inflate(activity, R.layout.flipmag_detail_phone, this);
      FLActionBar actionBar = (FLActionBar) findViewById(R.id.action_bar);
      actionBar.setHomeButtonStyle(FLActionBar$HomeButtonStyle.REGULAR);
      this.barView = actionBar;
    }
    this.busyView = (FLBusyView) findViewById(R.id.busy_view);
    this.loadingView = findViewById(R.id.flipmag_loading);
    // The indicator is the loading view on tablets and the busy view on phones. It fades in only
    // when this view is visible in its container, and an indicator that is already showing is left
    // alone.
    if (isVisibleInContainer()) {
      FlipboardManager.checkMainThread("FlipmagDetailViewTablet:showLoadingIndicator");
      View loadingIndicator = FlipboardApplication.instance.tabletMode ? this.loadingView : this.busyView;
      if (!(loadingIndicator == null || loadingIndicator.getVisibility() == View.VISIBLE)) {
        if (isVisibleInContainer()) {
          loadingIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        loadingIndicator.setVisibility(View.VISIBLE);
      }
    }
    this.isLoading = true;
    String itemType = feedItem.type;
    String url = feedItem.sourceMagazineURL;
    // On phones, &formFactor=phone is appended unless the URL already contains it; a null URL is
    // left as it is.
    if (!(this.tabletMode || url == null || url.contains("&formFactor=phone"))) {
      url = url + "&formFactor=phone";
    }
    this.density = getResources().getDisplayMetrics().density;
    this.prefs = FlipboardManager.instance.sharedPreferences;
    // A debug preference can route the article through a proxy. A proxy on the default host only
    // has its path swapped in. Any other proxy receives the article address that follows
    // /flipmag?url=, wrapped in an article-proxy query.
    if (this.prefs.getBoolean("use_flipmag_proxy", false)) {
      String proxyServer = this.prefs.getString("flipmag_proxy_server", "http://cdn.publisher.example/flipmag-beta/flipmag");
      if (proxyServer.contains("cdn.publisher.example")) {
        url = url.replace("http://cdn.publisher.example/flipmag", "http://cdn.publisher.example/flipmag-beta/flipmag");
      } else {
        int cleanUrlIndex = url.indexOf("/flipmag?url=");
        if (cleanUrlIndex >= 0) {
          cleanUrlIndex += "/flipmag?url=".length();
          url = url.substring(cleanUrlIndex);
        }
        url = proxyServer + "/?url=" + ("tools/articleproxy/proxy.php%3Furl%3D" + url);
      }
    }
    if (this.prefs.getBoolean("flipmag_to_flipmag_links", false)) {
      this.flipmagToFlipmagLinks = true;
    }
    // Status items and items without a URL get no web view setup, so pendingUrl stays null and
    // nothing is loaded.
    if (!"status".equals(itemType) && url != null) {
      this.webView = (FLWebView) findViewById(R.id.flipmag_webview);
      this.webView.setOnTouchListener(new FlipmagDetailViewTablet$1(this));
      this.webView.setHorizontalScrollBarEnabled(false);
      this.webView.setVerticalScrollBarEnabled(false);
      this.webView.setPadding(0, 0, 0, 0);
      this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      this.webView.setHapticFeedbackEnabled(false);
      this.webView.setOnLongClickListener(new FlipmagDetailViewTablet$2(this));
      WebSettings settings = this.webView.getSettings();
      // Plugins, zoom and the wide viewport are off, which keeps the page at the view's own scale;
      // the pixel math in loadPage and drawPage depends on this.
      settings.setPluginState(WebSettings.PluginState.OFF);
      settings.setLoadWithOverviewMode(false);
      settings.setUseWideViewPort(false);
      settings.setBuiltInZoomControls(false);
      settings.setSupportZoom(false);
      if (NetworkManager.instance.isUsable()) {
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      }
      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      // Appends the OS release, API level, manufacturer and model to the user agent.
      settings.setUserAgentString(settings.getUserAgentString() + "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")/" + Build.MANUFACTURER + "/" + Build.MODEL);
      this.bridge = new FlipmagDetailViewTablet$FLBridge(this);
      // Page scripts reach the bridge under the name FLBridgeAndroid, the name used by the scripts
      // this view and its client inject.
      this.webView.addJavascriptInterface(this.bridge, "FLBridgeAndroid");
      this.webView.setWebViewClient(new FlipmagDetailViewTablet$FlipmagWebViewClient(this, getContext()));
      // This touch listener replaces the one set above.
      this.webView.setOnTouchListener(new FlipmagDetailViewTablet$3(this));
      String partnerID = feedItem.getPartnerID();
      // For these two partner IDs, the generic page template in the URL is replaced with the
      // partner's own template.
      if (partnerID != null && (partnerID.equals("nytimes") || partnerID.equals("ft"))) {
        if (url.indexOf("generic.html") >= 0) {
          url = url.replace("generic.html", feedItem.getPartnerID().equals("nytimes") ? "nyt.html" : "financialtimes.html");
        }
      }
      this.pendingUrl = url;
    }
  }

  /**
   * Builds a script of window settings for the article page and posts it, together with the URL,
   * to the UI thread through FlipmagDetailViewTablet$4. With no usable network it ends loading and
   * shows an error instead. It reads the web view's current size, so it must run after layout.
   */
  public final void loadPage(String url) {
    if (NetworkManager.instance.isUsable()) {
      this.pageWidthDp = FloatMath.ceil(((float) this.webView.getWidth()) / this.density);
      this.pageHeightDp = FloatMath.ceil(((float) this.webView.getHeight()) / this.density);
      this.pageHeight = (float) this.webView.getHeight();
      this.pageWidth = (float) this.webView.getWidth();
      boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
      Point screenSize = AndroidUtil.getScreenSize((Activity) getContext());
      int h = screenSize.y;
      int statusBarHeight = AndroidUtil.getStatusBarHeight((Activity) getContext());
      int socialBarHeight = this.barView.getHeight();
      // Whatever part of the screen height is neither this view nor the status bar is treated as
      // the navigation bar.
      int navBarHeight = (h - getHeight()) - statusBarHeight;
      // On large screens (API 16+) the social bar only counts when the other orientation is landscape
      int socialBarFactor;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
        socialBarFactor = portrait ? 0 : 1;
      } else {
        socialBarFactor = 1;
      }
      float screenWidth = (float) this.webView.getWidth();
      float screenHeight = (float) this.webView.getHeight();
      // The other orientation's size comes from swapping the axes and moving the bars. An 800x1200
      // px web view at density 2, with no nav bar, a 50 px status bar and a 100 px social bar,
      // gives portrait 400x600 dp and landscape (1200+50+100)/2 = 675 by (800-50-100)/2 = 325 dp.
      float pageHeightScreen = (float) (this.webView.getHeight() + navBarHeight + statusBarHeight + socialBarHeight * socialBarFactor);
      float pageWidthScreen = (float) (this.webView.getWidth() - navBarHeight - statusBarHeight - socialBarFactor * socialBarHeight);
      float portraitPageWidth = screenWidth / this.density;
      float portraitPageHeight = screenHeight / this.density;
      float landscapePageWidth = pageHeightScreen / this.density;
      float landscapePageHeight = pageWidthScreen / this.density;
      String portraitJson = Format.format("{ width: %s, height: %s }", Float.valueOf(portraitPageWidth), Float.valueOf(portraitPageHeight));
      String landscapeJson = Format.format("{ width: %s, height: %s }", Float.valueOf(landscapePageWidth), Float.valueOf(landscapePageHeight));
      String pageSizesJson = Format.format("window.flipboardPageSizes = { portrait: %s, landscape: %s };", portraitJson, landscapeJson);
      // When the view is wider than it is tall, the measured size goes under the landscape key and
      // the derived size under portrait.
      if (this.pageWidthDp > this.pageHeightDp) {
        pageSizesJson = Format.format("window.flipboardPageSizes = { landscape: %s, portrait: %s };", portraitJson, landscapeJson);
      }
      StringBuilder sb = new StringBuilder();
      sb.append(pageSizesJson);
      // The value is 0 in portrait and 90 otherwise.
      sb.append("window.flipboardOrientation = ").append(portrait ? 0 : 90).append(";");
      sb.append("window.flipboardMagazine = true;");
      sb.append("window.flipboardCloseAction = true;");
      sb.append("window.flipboardSignalTapToClose = true;");
      sb.append("window.flipboardNeedsPageReady = true;");
      sb.append("window.flipboardBridgeEnabled = true;");
      sb.append("window.flipboardShowImageEnabled = true;");
      sb.append("window.flipboardNativeFlip = true;");
      sb.append("window.flipboardUsageEnabled = true;");
      sb.append("window.flipboardUseClickEventsInsteadOfTaps = true;");
      sb.append("window.flipboardAndroidAllowMultipleImageParams = true;");
      sb.append("window.flipboardNativeAdManagerEnabled = true;");
      // The social bar height is passed in dp.
      sb.append("window.flipboardSocialBarHeight = ").append(socialBarHeight / this.density).append(";");
      // If there is a metering script for this item, it is appended unchanged.
      String activityMarkupJS = MeteringHelper.getMeteringJavascript(getContext(), this.item);
      if (activityMarkupJS != null) {
        sb.append(activityMarkupJS);
      }
      if (this.prefs.getBoolean("show_hitrects_for_ads", false)) {
        sb.append("window.flipboardShowClickRect = true;");
      }
      // For articles with partner id ft, the linked account's user id is passed as a quoted
      // string, or as null when it is empty. Without such an account the setting is left out.
      if (this.item.article != null && this.item.article.partnerID != null && this.item.article.partnerID.equals("ft")) {
        Account ftAccount = FlipboardManager.instance.user.getAccount("ft");
        if (ftAccount != null) {
          String eid = ftAccount.userInfo.userid;
          sb.append("window.flipboardFtEid = ");
          if (eid == null || eid.length() <= 0) {
            sb.append("null");
          } else {
            sb.append(JSONObject.quote(eid));
          }
          sb.append(";");
        }
      }
      sb.append("window.articleViewIsVisible = ");
      // True only in the first script built while the view is visible; every later script says
      // false.
      if (!isVisibleInContainer() || this.articleVisibilityReported) {
        sb.append("false");
      } else {
        this.articleVisibilityReported = true;
        sb.append("true");
      }
      sb.append(";");
      String status = null;
      if (!(this.item == null || this.item.contentService == null)) {
        status = FlipboardManager.instance.user.getSubscriptionStatus(this.item.contentService);
      }
      sb.append("window.flipboardServiceSubscriptionStatus = ");
      // A missing or empty status becomes the JavaScript value null rather than an empty string.
      if (status == null || status.length() <= 0) {
        sb.append("null");
      } else {
        sb.append(JSONObject.quote(status));
      }
      sb.append(";");
      String html = null;
      if (!(this.item == null || this.item.contentService == null)) {
        User user = FlipboardManager.instance.user;
        ConfigService service = FlipboardManager.instance.getConfigService(this.item.contentService);
        // End-of-article markup is chosen only for subscription services supplied by the server. A
        // subscriber without entitlement, a signed-in non-subscriber and a signed-out user each
        // get their own phone or tablet markup. canSubscribe is true only when subscriptions are
        // allowed globally and the account, if there is one, permits subscribing.
        if (service.fromServer && service.isSubscriptionService) {
          boolean smartphone = FlipboardApplication.instance.isPhone();
          Account account = user.getAccount(service.id);
          boolean canSubscribe = FlipboardManager.subscriptionsAllowed && (account == null || account.userInfo.allowedToSubscribe);
          if (account != null) {
            if (account.isSubscriber()) {
              if (!account.isEntitled()) {
                html = smartphone ? service.stateAuthenticatedNonEntitledSmartphoneHTML(canSubscribe)
                    : service.stateAuthenticatedNonEntitledTabletHTML(canSubscribe);
              }
            } else {
              html = smartphone ? service.stateAuthenticatedNonSubscriberSmartphoneHTML(canSubscribe)
                  : service.stateAuthenticatedNonSubscriberTabletHTML(canSubscribe);
            }
          } else if (FlipboardManager.isAmazonBuild) {
            html = Format.format("<div class='fl-signin-callout ipad case1'><div class='message1'><strong>Sign in with your NYTimes.com subscription account</strong> for full access to <span class='no-break'>The New York Times</span>.</div><a class='fl-signin-button fl-button' href='flipboard://showSignIn?service=nytimes&from=flipmagEndOfArticleHTML'>Sign In to The New York Times</a><div class='message2'>Not a subscriber? <a href='flipboard://openUrl?url=%s'>Download the NYTimes for Kindle Fire</a> to subscribe via Amazon Appstore.</div></div>",
                FlipboardManager.instance.getConfig().NYTSubscribeLinkKindle);
          } else {
            if (smartphone) {
              html = service.stateNonAuthenticatedSmartphoneHTML(canSubscribe);
            } else {
              html = service.stateNonAuthenticatedTabletHTML(canSubscribe);
            }
            // Falls back to the service's generic signed-out markup.
            if (html == null) {
              html = FlipboardManager.instance.resolveHtml(service.stateNonAuthenticatedHTML);
            }
          }
        }
      }
      // Empty markup is left out entirely.
      if (html != null && html.length() > 0) {
        sb.append("window.flipboardEndOfArticleHTML = ");
        sb.append(JSONObject.quote(html));
        sb.append(";");
      }
      sb.append("window.flipboardAudio = true;");
      if (!(this.item.articleMarkupEscaped == null || this.item.articleMarkupEscaped.length() <= 0)) {
        // The markup is placed between double quotes unchanged, so it must already be escaped for
        // a JavaScript string.
        sb.append("window.flipboardArticleMarkup=\"").append(this.item.articleMarkupEscaped).append("\";");
      }
      // Current audio is reported only when the manager is active with a song. The state is 3
      // while playing, 2 while buffering and 1 otherwise; the position is given in whole seconds
      // and is 0 unless playing.
      if (!(this.audioManager == null || !this.audioManager.isActive() || this.audioManager.getCurrentSong() == null)) {
        sb.append("window.flipboardAudioUrl=").append(JSONObject.quote(this.audioManager.getCurrentSong().url)).append(";");
        int audioState = 1;
        if (this.audioManager.isPlaying()) {
          audioState = 3;
        } else if (this.audioManager.isBuffering()) {
          audioState = 2;
        }
        sb.append("window.flipboardAudioState=").append(audioState).append(";");
        int time = 0;
        if (this.audioManager.isPlaying()) {
          time = this.audioManager.getCurrentPosition() / 1000;
        }
        sb.append("window.flipboardAudioTime=").append(time).append(";");
      }
      // The script and the URL are handed over together, so the script runs before the load is
      // requested.
      FlipboardManager.instance.runOnUiThread(new FlipmagDetailViewTablet$4(this, sb, url));
      return;
    }
    // Reached only when the network is unusable.
    hideLoadingIndicator();
    FLToast.showError((FlipboardActivity) getContext(), getContext().getResources().getString(R.string.no_network_connection));
  }

  @Override
  public FeedItem getItem() {
    return this.item;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    int count = getChildCount();
    while (true) {
      count--;
      if (count < 0) {
        break;
      }
      // Every child is laid out to fill the whole view, so the web view and the inserted pages
      // share one frame.
      getChildAt(count).layout(0, 0, r - l, b - t);
    }
    // Posted on every layout, but FlipmagDetailViewTablet$6 does nothing once pendingUrl is
    // cleared, so the article loads only once.
    this.flipboardManager.runTask("loadUrl", new FlipmagDetailViewTablet$6(this));
  }

  /**
   * Fades out the tablet or phone indicator through FlipmagDetailViewTablet$7, but only if it is
   * showing; the loading state ends either way.
   */
  final void hideLoadingIndicator() {
    View loadingIndicator = FlipboardApplication.instance.tabletMode ? this.loadingView : this.busyView;
    if (loadingIndicator != null && loadingIndicator.getVisibility() == View.VISIBLE) {
      this.flipboardManager.runOnUiThread(new FlipmagDetailViewTablet$7(this, loadingIndicator));
    }
    this.isLoading = false;
  }

  /**
   * False only when a parent FlippingContainer reports that it is not visible; any other parent
   * counts as visible.
   */
  public final boolean isVisibleInContainer() {
    if (getParent() instanceof FlippingContainer) {
      return ((FlippingContainer) getParent()).visible;
    }
    return true;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops this view's page from receiving audio callbacks once the view is detached.
    if (this.audioManager != null && this.audioObserver != null) {
      this.audioManager.removeObserver(this.audioObserver);
    }
    this.webView.onResume();
  }

  /**
   * Counts the inserted pages positioned before index; with pages inserted at 1 and 3, index 4 has
   * 2 before it.
   */
  private int countPagesBefore(int index) {
    int pagesBefore = 0;
    for (int i = 0; i < this.insertedPages.size(); i++) {
      if (this.insertedPages.keyAt(i) < index) {
        pagesBefore++;
      }
    }
    return pagesBefore;
  }

  /**
   * Draws one page by index for the flip animation. An inserted page draws itself. Otherwise the
   * shared web view is drawn shifted so the wanted web page lands in view: index 4, with inserted
   * pages at 1 and 3, is web page 2, so on tablets the drawing is shifted left by 2 page widths.
   */
  public final void drawPage(Canvas canvas, int index) {
    View pageView = this.insertedPages.get(index);
    if (pageView != null) {
      pageView.draw(canvas);
      return;
    }
    canvas.save();
    int pageIndex = index - countPagesBefore(index);
    if (FlipboardApplication.instance.tabletMode) {
      canvas.translate(-this.pageWidth * pageIndex, 0.0f);
    } else {
      // On phones the bar is drawn at the top, and the web view is clipped to one page height
      // below the bar and shifted up by whole pages.
      this.barView.draw(canvas);
      canvas.clipRect(0.0f, (float) this.barView.getHeight(), canvas.getWidth(), this.barView.getHeight() + this.pageHeight);
      canvas.translate(0.0f, -this.pageHeight * pageIndex);
    }
    this.webView.draw(canvas);
    canvas.restore();
    // On tablets the social bar is drawn at the bottom unless this page's style is hidden. Its
    // pastFirstPage flag is set for this drawing only and then restored, so the live bar is not
    // changed.
    if (FlipboardApplication.instance.tabletMode && (!this.socialBarStyles.containsKey(pageIndex) || !this.socialBarStyles.get(pageIndex).equals("hidden"))) {
      if (this.barView != null) {
        boolean pastFirstPage = pageIndex > 0;
        canvas.save();
        canvas.translate(0.0f, (float) (canvas.getHeight() - this.barView.getHeight()));
        SocialBarTablet socialBar = (SocialBarTablet) this.barView;
        boolean savedValue = socialBar.pastFirstPage;
        socialBar.pastFirstPage = pastFirstPage;
        socialBar.draw(canvas);
        socialBar.pastFirstPage = savedValue;
        canvas.restore();
      }
      if (this.overlayView != null) {
        this.overlayView.draw(canvas);
      }
    }
  }

  public int getNumberOfPages() {
    // The page count is the content size divided by the page size, rounded, plus the inserted
    // pages; 3000 px of content with 1000 px pages and 2 inserted pages gives 5.
    return Math.round(FlipboardApplication.instance.tabletMode ? this.contentWidth / this.pageWidth : this.contentHeight / this.pageHeight) + this.insertedPages.size();
  }

  public static void updateSnapshot() {
  }

  public void setNextViewIndex(int nextViewIndex) {
    this.nextViewIndex = nextViewIndex;
  }

  public int getNextViewIndex() {
    return this.nextViewIndex;
  }

  /**
   * The value is in device pixels; callers scale it from CSS pixels first.
   */
  public void setContentHeight(int contentHeight) {
    this.contentHeight = contentHeight;
  }

  public void setContentWidth(int contentWidth) {
    this.contentWidth = contentWidth;
  }

  public int getCurrentViewIndex() {
    return this.currentViewIndex;
  }

  /**
   * Makes the page at viewIndex the live page. An inserted page is shown as child pagesBefore + 1,
   * which relies on child 0 being the web content and inserted pages following in index order. For
   * a web page, child 0 is shown, the page is told its web index, and on tablets the web view
   * scrolls to that page and the social bar follows the page's style.
   */
  public void setCurrentViewIndex(int viewIndex) {
    this.currentViewIndex = viewIndex;
    View cachedView = this.insertedPages.get(viewIndex);
    int pagesBefore = countPagesBefore(viewIndex);
    int adjustedViewIndex = viewIndex - pagesBefore;
    if (cachedView != null) {
      setDisplayedChild(pagesBefore + 1);
    } else {
      setDisplayedChild(0);
      this.webView.loadUrl("javascript:FLDidFlipToPageAtIndex(" + adjustedViewIndex + ")");
      if (FlipboardApplication.instance.tabletMode) {
        this.webView.scrollTo((int) (this.pageWidth * adjustedViewIndex), 0);
      }
      if (FlipboardApplication.instance.tabletMode) {
        SocialBarTablet socialBar = (SocialBarTablet) this.barView;
        if (this.socialBarStyles.containsKey(adjustedViewIndex) && this.socialBarStyles.get(adjustedViewIndex).equals("hidden")) {
          AndroidUtil.setVisibility(socialBar, View.GONE);
          AndroidUtil.setVisibility(this.overlayView, View.GONE);
        } else {
          AndroidUtil.setVisibility(socialBar, View.VISIBLE);
          AndroidUtil.setVisibility(this.overlayView, View.VISIBLE);
          // Tells the bar whether this is the first web page.
          if (adjustedViewIndex == 0) {
            socialBar.setPastFirstPage(false);
          } else {
            socialBar.setPastFirstPage(true);
          }
        }
      }
    }
  }
}
