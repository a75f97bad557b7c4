// Stand-in for the Flutter embedding (io.flutter.embedding.android.FlutterActivity): creates the
// engine and lets the subclass configure it, and hands permission answers to its plugins; a plain
// view stands where Flutter would render.
package io.flutter.embedding.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Always a new engine: Flutter's activity can instead use a cached or host-given one, and it
    // destroys an engine it owns, where this one only detaches it in onDestroy.
    flutterEngine = new FlutterEngine(this);
    flutterEngine.getActivityControlSurface().attachToActivity(this);
    configureFlutterEngine(flutterEngine);
    View flutterView = new View(this);
    flutterView.setBackgroundColor(Color.rgb(0x20, 0x24, 0x2c));
    setContentView(flutterView);
  }

  /** As Flutter's: registers the plugins the app bundles (GeneratedPluginRegistrant). */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onDestroy() {
    if (flutterEngine != null) {
      flutterEngine.getActivityControlSurface().detachFromActivity();
    }
    super.onDestroy();
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
