// Stand-in for the Flutter embedding (io.flutter.plugin.common.PluginRegistry): the listener a
// plugin gives its activity binding for the answers to the activity's permission requests.
package io.flutter.plugin.common;

public interface PluginRegistry {
  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
