// Stand-in for webview_flutter_android's pigeon codec on the native side: objects other than
// standard values are written as references to the instance manager's identifiers and read back
// as the objects.
package webview;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import unnamed.ScalarSerializers;

public final class InstanceCodec extends ScalarSerializers {
    private final InstanceManager instanceManager;

    public InstanceCodec(InstanceManager instanceManager) {
        super(7);
        this.instanceManager = instanceManager;
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        Object value = super.readValueOfType(type, buffer);
        return value instanceof Instance ? instanceManager.getInstance(((Instance) value).identifier) : value;
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof CharSequence
                || value instanceof byte[] || value instanceof List || value instanceof Map || value instanceof Instance) {
            super.writeValue(stream, value);
        } else {
            // Here an object not yet known just gets a new identifier. The plugin's codec first
            // has Dart create the matching instance.
            super.writeValue(stream, new Instance(instanceManager.identifierFor(value)));
        }
    }
}
