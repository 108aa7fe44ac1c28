/*
 * Robolectric tests that start MainActivity from the intent the package manager resolves as its
 * launcher, then check the bridge's WebView, the view that holds it, the system bar look, inset
 * handling and action mode menus. launch runs before every test and fills the activity, webView
 * and host fields, which the helpers bars and assertChrome read. The nested shadow stands in for
 * ServiceWorkerController.getInstance so the bridge can get a controller here. Each test drives
 * the app only through outward entry points: the loaded URL, the local server, the JavaScript
 * interface, inset dispatch and startActionMode.
 */
package com.calmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Launches MainActivity as Android does, from the manifest's launcher entry, with the real
 * Capacitor bridge, and runs each job of the app through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.HostServiceWorkerController.class)
public class MainActivityTest {

  /** The host's part: Robolectric has no WebView provider to hand out a ServiceWorkerController. */
  @Implements(ServiceWorkerController.class)
  public static class HostServiceWorkerController {
    /**
     * Returns a new anonymous controller on every call; its settings are null and setting a client
     * does nothing.
     */
    @Implementation
    protected static ServiceWorkerController getInstance() {
      return new ServiceWorkerController() {
        @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
        @Override public void setServiceWorkerClient(ServiceWorkerClient client) { }
      };
    }
  }

  /**
   * Set afresh in launch before each test; host is the WebView's parent view, whose background and
   * padding the tests read.
   */
  private MainActivity activity;
  private WebView webView;
  private View host;

  @Before
  public void launch() {
    // A current WebView package is registered before the activity is built, so anything that asks
    // for it during setup finds one.
    PackageInfo webViewPackage = new PackageInfo();
    webViewPackage.packageName = "com.google.android.webview";
    webViewPackage.versionName = "131.0.6778.200";
    ShadowWebView.setCurrentWebViewPackage(webViewPackage);

    Intent main = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Fails here, before any activity is built, if the manifest's launcher entry points at another
    // class.
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    // setup runs the activity through its start-up lifecycle, so the bridge and its WebView exist
    // when get returns.
    activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    webView = activity.getBridge().getWebView();
    host = (View) webView.getParent();
  }

  /**
   * The controller reports whether the status and navigation bars use light-background appearance,
   * which assertChrome compares.
   */
  private WindowInsetsControllerCompat bars() {
    return WindowCompat.getInsetsController(activity.getWindow(), webView);
  }

  /**
   * One colour must match both backgrounds; host's background must be a ColorDrawable or the cast
   * throws.
   */
  private void assertChrome(int color, boolean lightBg) {
    assertEquals(color, ((ColorDrawable) host.getBackground()).getColor());
    assertEquals(color, shadowOf(webView).getBackgroundColor());
    assertEquals(lightBg, bars().isAppearanceLightStatusBars());
    assertEquals(lightBg, bars().isAppearanceLightNavigationBars());
  }

  @Test
  public void launchLoadsStartPageAndPaintsDefaultChrome() throws Exception {
    assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
    // The default branch returns true only for isForMainFrame and false for any other method, so
    // the request reads as a main-frame GET of the root.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> switch (method.getName()) {
          case "getUrl" -> Uri.parse("https://localhost/");
          case "getMethod" -> "GET";
          case "getRequestHeaders" -> new HashMap<String, String>();
          default -> method.getName().equals("isForMainFrame");
        });
    WebResourceResponse page = activity.getBridge().getLocalServer().shouldInterceptRequest(request);
    assertEquals("text/html", page.getMimeType());
    try (InputStream in = page.getData()) {
      String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(html, html.contains("<title>Calmerel</title>") && html.contains("window.Capacitor"));
    }

    // The default chrome is this light colour with lightBg true on both bars.
    assertChrome(Color.parseColor("#FFFDF8"), true);
    assertFalse(webView.isHorizontalScrollBarEnabled());
    assertNotNull(shadowOf(webView).getJavascriptInterface("CalmerelNativeUI"));
  }

  @Test
  public void javaScriptPaintsTheBarsOnTheUiThreadAndIgnoresMalformedColours() throws Exception {
    MainActivity.NativeUi ui =
        (MainActivity.NativeUi) shadowOf(webView).getJavascriptInterface("CalmerelNativeUI");
    // The first call sets #1E1E1E with lightBg false; the next two pass true with a bad colour,
    // and the chrome must stay unchanged, so a malformed call drops its light flag too.
    for (String colour : new String[] {"#1E1E1E", "nope", ""}) {
      // Called off the main thread as JavaScript bridge calls are; join, then idling the main
      // looper, runs whatever the call posted before the check.
      Thread bridgeThread = new Thread(() -> ui.setStatusBar(colour, !colour.startsWith("#")));
      bridgeThread.start();
      bridgeThread.join();
      shadowOf(Looper.getMainLooper()).idle();
      assertChrome(Color.parseColor("#1E1E1E"), false);
    }
  }

  @Test
  public void insetsMoveTheTopOntoTheHostPadding() {
    // The bars' top is 24 and the cutout's is 32; the host takes 32 as its top padding, and the
    // insets passed on keep their sides and bottom with top zeroed.
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(5, 24, 6, 7))
        .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(1, 32, 2, 3))
        .build();
    WindowInsetsCompat handedOn = ViewCompat.dispatchApplyWindowInsets(webView, insets);
    assertEquals(Insets.of(5, 0, 6, 7), handedOn.getInsets(WindowInsetsCompat.Type.systemBars()));
    assertEquals(Insets.of(1, 0, 2, 3), handedOn.getInsets(WindowInsetsCompat.Type.displayCutout()));
    assertEquals(List.of(0, 32, 0, 0), List.of(host.getPaddingLeft(),
        host.getPaddingTop(), host.getPaddingRight(), host.getPaddingBottom()));

    // The same top again leaves the padding as it is.
    host.setPadding(9, 32, 9, 9);
    // The left padding staying 9 rather than going back to 0 shows the second dispatch left the
    // padding untouched.
    ViewCompat.dispatchApplyWindowInsets(webView, insets);
    assertEquals(9, host.getPaddingLeft());
  }

  @Test
  public void actionModeStartsWithItsMenuEmptied() {
    // The callback adds two items, yet the started mode's menu must be empty, so the activity
    // clears it when the mode starts.
    ActionMode mode = webView.startActionMode(new ActionMode.Callback() {
      @Override public boolean onCreateActionMode(ActionMode m, Menu menu) {
        menu.add("Copy");
        menu.add("Share");
        return true;
      }
      @Override public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
      @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
      @Override public void onDestroyActionMode(ActionMode m) { }
    }, ActionMode.TYPE_FLOATING);
    assertNotNull(mode);
    assertEquals(0, mode.getMenu().size());
  }
}
