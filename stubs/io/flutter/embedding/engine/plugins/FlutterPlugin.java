// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.FlutterPlugin): a plugin
// the engine attaches, handing it the application context and the engine's messenger.
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
  /**
   * Flutter's interface also declares onDetachedFromEngine, and its binding keeps the engine; here
   * plugins are never detached from an engine.
   */
  void onAttachedToEngine(FlutterPluginBinding binding);

  class FlutterPluginBinding {
    private final Context applicationContext;
    private final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, FlutterEngine flutterEngine, BinaryMessenger binaryMessenger) {
      this.applicationContext = applicationContext;
      this.binaryMessenger = binaryMessenger;
    }

    public Context getApplicationContext() {
      return applicationContext;
    }

    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }
  }
}
