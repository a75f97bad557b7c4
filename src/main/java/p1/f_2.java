/*
 * Accepts a format only when its r field is non-null: d returns 1 or 0, b builds an i_2 or returns
 * null.
 */
package p1;

import a2.o0_2;

import android.os.Looper;

import d1.p_2;

public final class f_2 implements h_2 {
    @Override
    public void c(Looper looper, l1.j player) {
    }

    @Override
    public int d(p_2 format) {
        return format.r != null ? 1 : 0;
    }

    @Override
    public i_2 b(o0_2 playerId, p_2 format) {
        return format.r == null ? null : new i_2(new c_2(new k_2(), 6001));
    }
}
