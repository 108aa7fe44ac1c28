package com.calmerel.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              // Paint the default status bar colour, hide the horizontal scrollbar, register
              // the JS bridge and move the top system inset onto the WebView's host view.
              try {
                WebView webView = this.getBridge().getWebView();

                // If the parent is not a View, the WebView itself gets the padding and the
                // background.
                android.view.View parent = (webView.getParent() instanceof android.view.View)
                    ? (android.view.View) webView.getParent() : webView;
                applyStatusBarChrome(Color.parseColor("#FFFDF8"), true);
                webView.setHorizontalScrollBarEnabled(false);

                // JS -> native bridge for painting the OS status bar.
                webView.addJavascriptInterface(new NativeUi(), "CalmerelNativeUI");

                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(webView,
                    (v, insets) -> {
                      try {
                        // With a 24px status bar and a 32px cutout, the padding becomes 32px.
                        Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        Insets dc = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                        // Pad the host view by the larger of the status bar and cutout heights.
                        int top = Math.max(sb.top, dc.top);
                        // setPadding forces a new layout pass, so it runs only when the top
                        // changes. It also zeroes the left, right and bottom padding.
                        if (parent.getPaddingTop() != top) {
                          parent.setPadding(0, top, 0, 0);
                        }

                        // Pass the insets on with the top edge zeroed, since the padding covers it.
                        return new WindowInsetsCompat.Builder(insets)
                            .setInsets(WindowInsetsCompat.Type.systemBars(),
                                Insets.of(sb.left, 0, sb.right, sb.bottom))
                            .setInsets(WindowInsetsCompat.Type.displayCutout(),
                                Insets.of(dc.left, 0, dc.right, dc.bottom))
                            .build();
                      } catch (Exception e) {
                        // On failure the insets pass through unchanged and the padding keeps its
                        // last value.
                        return insets;
                      }
                    });
                // Requests an insets pass now, so the listener runs without waiting for the next
                // dispatch.
                webView.requestApplyInsets();
              } catch (Exception e) { }
        }

        /**
         * Fills the WebView and its host view with the given colour and sets the
         * status and navigation bar icons for a light or dark background.
         */
        private void applyStatusBarChrome(int color, boolean lightBg) {
              try {
                WebView w = getBridge().getWebView();
                if (w == null) return;

                android.view.View parent = (w.getParent() instanceof android.view.View)
                    ? (android.view.View) w.getParent() : w;

                parent.setBackgroundColor(color);
                w.setBackgroundColor(color);

                androidx.core.view.WindowInsetsControllerCompat wic =
                    androidx.core.view.WindowCompat.getInsetsController(getWindow(), w);
                if (wic != null) {
                  // true gives dark icons, for light backgrounds.
                  wic.setAppearanceLightStatusBars(lightBg);
                  wic.setAppearanceLightNavigationBars(lightBg);
                }
              } catch (Exception e) { }
        }

        /**
         * Clears the menu of any action mode, such as the text selection menu,
         * before it is shown.
         */
        @Override
        public void onActionModeStarted(ActionMode mode) {
              if (mode != null) {
                Menu m = mode.getMenu();
                // The menu is emptied, but the action mode itself still starts.
                if (m != null) m.clear();
              }
              super.onActionModeStarted(mode);
        }

        /**
         * JS entry point: {@code CalmerelNativeUI.setStatusBar(hexColor, lightBg)}
         * repaints the bars on the UI thread.
         */
        public class NativeUi {
              /**
               * Without this annotation the method is not visible to JavaScript.
               */
              @JavascriptInterface
              public void setStatusBar(String hexColor, boolean lightBg) {
                // JavascriptInterface calls arrive on a WebView background thread, but view and
                // window changes must run on the UI thread.
                runOnUiThread(() -> {
                  try {
                    // An unknown or malformed colour string throws here, so the bars keep their
                    // current colour.
                    int color = Color.parseColor(hexColor);
                    applyStatusBarChrome(color, lightBg);
                  } catch (Exception e) {
                    // Invalid colour, ignore.
                  }
                });
              }
        }
}
