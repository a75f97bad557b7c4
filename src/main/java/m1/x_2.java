/*
 * Forwards AudioTrack stream events through field i of the owner's r. Data requests and tear-downs
 * post the same l7.b_2(5) event, presentation end posts l7.b_2(6), and all three pass -1.
 */
package m1;

import android.media.AudioTrack;

public final class x_2 extends AudioTrack.StreamEventCallback {
    public final a1.d_2 a;

    public x_2(a1.d_2 owner) {
        this.a = owner;
    }

    public final void onDataRequest(AudioTrack audioTrack, int size) {
        ((y) this.a.r).i.e(-1, new l7.b_2(5));
    }

    public final void onPresentationEnded(AudioTrack track) {
        ((y) this.a.r).i.e(-1, new l7.b_2(6));
    }

    public final void onTearDown(AudioTrack audioTrack) {
        ((y) this.a.r).i.e(-1, new l7.b_2(5));
    }
}
