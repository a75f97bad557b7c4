// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
  Activity getActivity();

  /**
   * Flutter's binding can also remove listeners and has more members.
   */
  void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
