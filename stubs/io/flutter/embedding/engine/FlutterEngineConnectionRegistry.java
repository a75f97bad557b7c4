// Stand-in for the Flutter embedding (io.flutter.embedding.engine.FlutterEngineConnectionRegistry):
// the engine's plugins, attached to the engine when added and to the activity while there is one.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one plugin per class and hands activity-aware plugins the activity binding. Unlike
 * Flutter's registry, it serves no service, broadcast-receiver or content-provider plugins, and it
 * always attaches with onAttachedToActivity, never with the reattach call Flutter makes after a
 * configuration change.
 */
class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
  private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final FlutterPlugin.FlutterPluginBinding pluginBinding;
  private ActivityPluginBinding activityBinding;
  /**
   * Listeners are kept in a list, so a listener added twice is called twice; Flutter keeps them in
   * a set.
   */
  private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();

  FlutterEngineConnectionRegistry(Context context, FlutterEngine engine) {
    pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), engine, engine.getDartExecutor());
  }

  @Override
  public void add(FlutterPlugin plugin) {
    if (has(plugin.getClass())) {
      return;
    }
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(pluginBinding);
    if (activityBinding != null && plugin instanceof ActivityAware) {
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  @Override
  public boolean has(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.containsKey(pluginClass);
  }

  @Override
  public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.get(pluginClass);
  }

  @Override
  public void attachToActivity(Activity activity) {
    detachFromActivity();
    activityBinding = new ActivityPluginBinding() {
      @Override
      public Activity getActivity() {
        return activity;
      }

      @Override
      public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
      }
    };
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
      }
    }
  }

  @Override
  public void detachFromActivity() {
    if (activityBinding == null) {
      return;
    }
    activityBinding = null;
    permissionListeners.clear();
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivity();
      }
    }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean handled = false;
    for (RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
      handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    return handled;
  }
}
