// Stand-in for the Flutter embedding (io.flutter.embedding.engine.loader.FlutterLoader): where the
// app's Dart bundle is among its assets (Flutter's default folder; the app names no other).
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
  public String findAppBundlePath() {
    return "flutter_assets";
  }
}
