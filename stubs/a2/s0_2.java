package a2;

import java.io.IOException;

/** Stand-in for media3's RtspMediaSource.RtspPlaybackException. */
public class s0_2 extends IOException {
    public s0_2(String message) {
        super(message);
    }

    public s0_2(Throwable cause) {
        super(cause);
    }
}
