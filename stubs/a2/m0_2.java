package a2;

import android.media.AudioDeviceInfo;

/** Stand-in for runnables the shrinker merged under one class; kind 29 hands media3's AudioCapabilitiesReceiver (a c1_2) the device audio is routed to. */
public final class m0_2 implements Runnable {
    private final Object p;
    private final Object q;
    private final int h;

    public m0_2(Object p, Object q, int kind) {
        this.p = p;
        this.q = q;
        this.h = kind;
    }

    @Override
    public void run() {
        // Other kinds throw here instead of running their bodies.
        if (h != 29) {
            throw new IllegalStateException("a2.m0_2 kind " + h);
        }
        ((c1_2) p).routedDevice = (AudioDeviceInfo) q;
    }
}
