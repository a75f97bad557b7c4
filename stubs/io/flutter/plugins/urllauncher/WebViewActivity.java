package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Stand-in for url_launcher_android's in-app browser activity (a Flutter plugin that can't be had),
 * with the one member the project's merged copies of its WebView clients use.
 */
public class WebViewActivity extends Activity {
    public WebView webview;
}
