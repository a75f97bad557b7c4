// Stand-in for Tink's KeyTemplate proto: type URL (field 1), value (field 2) and output prefix
// type (field 3), in protobuf's wire format.
package proto;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class KeyTemplateProto {
    private final String typeUrl;
    private final byte[] value;
    private final int outputPrefixType;

    public KeyTemplateProto(String typeUrl, byte[] value, int outputPrefixType) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.outputPrefixType = outputPrefixType;
    }

    public static KeyTemplateProto parseFrom(byte[] data, ExtensionRegistryLite registry) throws IOException {
        String typeUrl = "";
        byte[] value = new byte[0];
        int outputPrefixType = 0;
        int[] position = {0};
        while (position[0] < data.length) {
            long tag = readVarint(data, position);
            int field = (int) (tag >>> 3);
            int wireType = (int) (tag & 7);
            if (wireType == 2) {
                int length = (int) readVarint(data, position);
                if (length < 0 || position[0] + length > data.length) {
                    throw new IOException("Truncated field " + field);
                }
                byte[] bytes = java.util.Arrays.copyOfRange(data, position[0], position[0] + length);
                position[0] += length;
                if (field == 1) {
                    typeUrl = new String(bytes, StandardCharsets.UTF_8);
                } else if (field == 2) {
                    value = bytes;
                }
            } else if (wireType == 0) {
                long number = readVarint(data, position);
                if (field == 3) {
                    outputPrefixType = (int) number;
                }
            } else {
                throw new IOException("Unsupported wire type " + wireType);
            }
        }
        return new KeyTemplateProto(typeUrl, value, outputPrefixType);
    }

    private static long readVarint(byte[] data, int[] position) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position[0] >= data.length) {
                throw new IOException("Truncated varint");
            }
            byte b = data[position[0]++];
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("Malformed varint");
    }

    public String getTypeUrl() {
        return typeUrl;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] url = typeUrl.getBytes(StandardCharsets.UTF_8);
        writeVarint(out, (1 << 3) | 2);
        writeVarint(out, url.length);
        out.write(url, 0, url.length);
        writeVarint(out, (2 << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
        if (outputPrefixType != 0) {
            writeVarint(out, 3 << 3);
            writeVarint(out, outputPrefixType);
        }
        return out.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7fL) != 0) {
            out.write((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
