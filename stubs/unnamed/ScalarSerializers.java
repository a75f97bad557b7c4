// Stand-in for the pigeon-generated message codecs of the bundled plugins: Flutter's standard
// codec plus the plugin's own message classes, each written as its type byte and its field list.
// Kind 0 is wakelock_plus's (IsEnabledMessage, ToggleMessage); kind 7 is webview_flutter_android's,
// whose objects travel as references (Instance) to the instances both sides keep; the other kinds
// carry standard values only.
package unnamed;

import io.flutter.plugin.common.StandardMessageCodec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class ScalarSerializers extends StandardMessageCodec {
    private static final byte IS_ENABLED_MESSAGE = (byte) 129;
    private static final byte TOGGLE_MESSAGE = (byte) 130;
    protected static final byte INSTANCE = (byte) 128;

    /** A reference to an object by the identifier both sides know it under. */
    public static final class Instance {
        public final long identifier;

        public Instance(long identifier) {
            this.identifier = identifier;
        }

        @Override
        public String toString() {
            return "Instance(" + identifier + ")";
        }
    }

    public final int kind;

    public ScalarSerializers(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (kind == 0 && (type == IS_ENABLED_MESSAGE || type == TOGGLE_MESSAGE)) {
            List<?> fields = (List<?>) readValue(buffer);
            Boolean value = (Boolean) fields.get(0);
            return type == IS_ENABLED_MESSAGE ? new IsEnabledMessage(value) : new ToggleMessage(value);
        }
        if (kind == 7 && type == INSTANCE) {
            return new Instance(((Number) readValue(buffer)).longValue());
        }
        return super.readValueOfType(type, buffer);
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (kind == 0 && value instanceof IsEnabledMessage) {
            stream.write(IS_ENABLED_MESSAGE);
            writeValue(stream, Collections.singletonList(((IsEnabledMessage) value).enabled));
        } else if (kind == 0 && value instanceof ToggleMessage) {
            stream.write(TOGGLE_MESSAGE);
            writeValue(stream, Collections.singletonList(((ToggleMessage) value).enable));
        } else if (kind == 7 && value instanceof Instance) {
            stream.write(INSTANCE);
            writeValue(stream, ((Instance) value).identifier);
        } else {
            super.writeValue(stream, value);
        }
    }
}
