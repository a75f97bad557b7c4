package w1;

import android.os.Handler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import m1.w_2;

/** Stand-in for media3's RtspMessageChannel sender: e writes a message's lines to h, the connection's stream, on its handler's thread (m1.w_2 case 14). */
public final class y {
    public final OutputStream h;
    private final Handler handler;

    public y(OutputStream stream, Handler handler) {
        this.h = stream;
        this.handler = handler;
    }

    public void e(List<?> lines) {
        handler.post(new w_2(this, com.google.common.base.Joiner.on(a0_2.h).join(lines).getBytes(StandardCharsets.UTF_8), lines));
    }
}
