// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.activity.ActivityControlSurface):
// attaches the engine's ActivityAware plugins to the activity that shows the engine, and hands
// them the activity's permission answers.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
  /**
   * Flutter's takes an ExclusiveAppComponent and a Lifecycle rather than the activity itself.
   */
  void attachToActivity(Activity activity);

  void detachFromActivity();

  /** Hands the activity's permission answer to the plugins' listeners; true when one took it. */
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
