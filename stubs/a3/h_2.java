package a3;

import java.util.Arrays;

import kotlinx.serialization.json.internal.InternalJsonWriter;
import kotlinx.serialization.json.internal.StringOpsKt;

/**
 * Stand-in for kotlinx.serialization's JsonToStringWriter under its shrunk names: q is the char
 * buffer (JsonCodec fills it from pa.b_2's pool), l() gives it back to the pool. The constructor's
 * arguments are the shrunk default-argument mask and marker.
 */
public final class h_2 implements InternalJsonWriter {
    public char[] q;
    private int size;

    /**
     * Both arguments are ignored and q stays null until set, while kotlinx's writer takes its
     * buffer from the pool as it is made.
     */
    public h_2(int mask, byte marker) {
    }

    @Override
    public void writeLong(long value) {
        write(String.valueOf(value));
    }

    @Override
    public void writeChar(char c) {
        ensure(1);
        q[size++] = c;
    }

    @Override
    public void write(String text) {
        ensure(text.length());
        text.getChars(0, text.length(), q, size);
        size += text.length();
    }

    @Override
    public void writeQuoted(String text) {
        StringBuilder quoted = new StringBuilder(text.length() + 2);
        StringOpsKt.printQuoted(quoted, text);
        write(quoted.toString());
    }

    @Override
    public void release() {
        l();
    }

    public void l() {
        pa.b_2.c.release(q);
    }

    @Override
    public String toString() {
        return new String(q, 0, size);
    }

    private void ensure(int more) {
        if (size + more > q.length) {
            q = Arrays.copyOf(q, Math.max(size + more, q.length * 2));
        }
    }
}
