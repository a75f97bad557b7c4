/*
 * Declares the shared f_2 instance a; a() and release() default to doing nothing.
 */
package p1;

import a2.o0_2;

import android.os.Looper;

import d1.p_2;

public interface h_2 {
    f_2 a = new f_2();

    int d(p_2 format);

    default void a() {
    }

    void c(Looper looper, l1.j player);

    default void release() {
    }

    i_2 b(o0_2 playerId, p_2 format);
}
