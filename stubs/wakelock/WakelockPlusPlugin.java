// Stand-in for the wakelock_plus plugin class: sets up its pigeon API on the engine's messenger
// and hands it the activity it is attached to.
package wakelock;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import unnamed.WakelockPlusApiSetup;

public final class WakelockPlusPlugin implements FlutterPlugin, ActivityAware {
    private final WakelockApi wakelock = new WakelockApi();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Nothing here undoes this setup when the engine detaches, while the plugin clears its API
        // handler then.
        WakelockPlusApiSetup.setUp(WakelockPlusApiSetup.INSTANCE, binding.getBinaryMessenger(), wakelock);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        wakelock.activityRef.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        wakelock.activityRef.activity = null;
    }
}
