// Stand-in for the Flutter embedding (io.flutter.embedding.engine.FlutterEngine): holds the
// messenger; the Dart VM and renderer can't run here.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final FlutterEngineConnectionRegistry pluginRegistry;

  public FlutterEngine(Context context) {
    // Unlike Flutter's, whose one-argument constructor also registers the bundled plugins, this
    // adds none; FlutterActivity.configureFlutterEngine adds them.
    pluginRegistry = new FlutterEngineConnectionRegistry(context, this);
  }

  /** A further engine (e.g. a headless one for background callbacks); plugins are added only when asked. */
  public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
    this(context);
    if (automaticallyRegisterPlugins) {
      io.flutter.plugins.GeneratedPluginRegistrant.registerWith(this);
    }
  }

  public PluginRegistry getPlugins() {
    return pluginRegistry;
  }

  public ActivityControlSurface getActivityControlSurface() {
    return pluginRegistry;
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }
}
