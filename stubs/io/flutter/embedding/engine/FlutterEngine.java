// Stand-in for the Flutter embedding (io.flutter.embedding.engine.FlutterEngine): holds the
// messenger; the Dart VM and renderer can't run here.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public FlutterEngine(Context context) {
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }
}
