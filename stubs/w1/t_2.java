package w1;

import a2.s0_2;

/** Stand-in for media3's RtspMediaSource.RtspUdpUnsupportedTransportException. */
public final class t_2 extends s0_2 {
    public t_2(String message) {
        super(message);
    }
}
