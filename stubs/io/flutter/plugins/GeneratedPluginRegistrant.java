// Stand-in for the file the Flutter tool generates (io.flutter.plugins.GeneratedPluginRegistrant):
// adds the plugins the app bundles to the engine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
  private GeneratedPluginRegistrant() {
  }

  public static void registerWith(FlutterEngine flutterEngine) {
    // Flutter's generated file wraps each add in a try/catch that logs; here one failure stops the
    // rest.
    flutterEngine.getPlugins().add(new app.downloader2.TaskRepository());
    flutterEngine.getPlugins().add(new wakelock.WakelockPlusPlugin());
    flutterEngine.getPlugins().add(new webview.WebViewFlutterPlugin());
  }
}
