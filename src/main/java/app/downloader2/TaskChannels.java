/*
 * Two static channels with unlimited buffers, so send never suspends for lack of room, and a
 * lastUpdate long that starts at 0. On first use of the class, its static initializer builds a
 * scope over Dispatchers.getDefault(). It then passes that scope to aa.b0_2.q twice, with
 * BackgroundTaskCoroutine kinds 15 and 16.
 */
package app.downloader2;

import app.download.BackgroundTaskCoroutine;

/**
 * Holds two unbounded channels and launches the coroutines that serve them.
 */
public abstract class TaskChannels {
    public static final kotlinx.coroutines.channels.Channel progressChannel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public static final kotlinx.coroutines.channels.Channel statusChannel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public static long lastUpdate = 0L;


    static {
        kotlinx.coroutines.CoroutineScope defaultScope = aa.b0_2.b(kotlinx.coroutines.Dispatchers.getDefault());
        aa.b0_2.q(defaultScope, null, null, new BackgroundTaskCoroutine(2, null, 15), 3);
        aa.b0_2.q(defaultScope, null, null, new BackgroundTaskCoroutine(2, null, 16), 3);
    }
}
