// Stand-in for the Flutter embedding (io.flutter.view.FlutterCallbackInformation): what the engine
// knows of a Dart callback by the handle Dart made for it. Dart, which registers its callbacks when
// it makes their handles, can't run here; the side that plays it hands over only handles of
// callbacks it plays, so each handle stands for one.
package io.flutter.view;

public final class FlutterCallbackInformation {
  private FlutterCallbackInformation() {
  }

  public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
    // Never null here; Flutter returns null for a handle it does not know.
    return new FlutterCallbackInformation();
  }
}
