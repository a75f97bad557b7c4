// Stand-in for the pigeon-generated message codecs of the bundled plugins: Flutter's standard
// codec plus the plugin's own message classes, each written as its type byte and its field list.
// Kind 0 is wakelock_plus's (IsEnabledMessage, ToggleMessage); the other kinds carry standard
// values only.
package unnamed;

import io.flutter.plugin.common.StandardMessageCodec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class ScalarSerializers extends StandardMessageCodec {
    private static final byte IS_ENABLED_MESSAGE = (byte) 129;
    private static final byte TOGGLE_MESSAGE = (byte) 130;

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
        } else {
            super.writeValue(stream, value);
        }
    }
}
