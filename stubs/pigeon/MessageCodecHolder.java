// Stand-in for webview_flutter_android's API registrar as the pigeon APIs see it: the messenger,
// the instance manager, and the codec that refers to its instances.
package pigeon;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import webview.InstanceCodec;
import webview.InstanceManager;

public class MessageCodecHolder {
    public final BinaryMessenger messenger;
    public final InstanceManager instanceManager = new InstanceManager();
    public final Context context;
    private final InstanceCodec codec = new InstanceCodec(instanceManager);

    public MessageCodecHolder(BinaryMessenger messenger, Context context) {
        this.messenger = messenger;
        this.context = context;
    }

    public MessageCodec<Object> getCodec() {
        return codec;
    }
}
