package jb;

import java.io.InputStream;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.ByteStreamsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

/** Stand-in for a shrunk facade merging kotlin.coroutines.intrinsics, kotlinx.coroutines.channels.Channel() and kotlin.io.ByteStreamsKt; an int mask marks arguments left at their default. */
public final class a_2 {
    private a_2() {
    }

    public static <T> Continuation<T> G(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    public static Channel d(int capacity, BufferOverflow onBufferOverflow, int mask) {
        return ChannelKt.Channel(capacity, (mask & 2) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow, null);
    }

    public static byte[] N(InputStream input) {
        return ByteStreamsKt.readBytes(input);
    }
}
