// Stand-in for the Flutter embedding (io.flutter.embedding.engine.plugins.activity.ActivityControlSurface):
// attaches the engine's ActivityAware plugins to the activity that shows the engine.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
  void attachToActivity(Activity activity);

  void detachFromActivity();
}
