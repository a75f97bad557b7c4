/*
 * Two unlimited-buffer static channels plus an initially unlocked Mutex named resumeLock. On first
 * use of the class, its static initializer builds a scope over Dispatchers.getDefault(). It then
 * passes two BackgroundTaskCoroutine instances, kinds 21 and 22, to aa.b0_2.q.
 */
package app.downloader2;

import app.download.BackgroundTaskCoroutine;

/**
 * Holds two unbounded channels and a lock, and launches the coroutines that serve the channels.
 */
public abstract class TaskChannelsTwo {
    public static final kotlinx.coroutines.channels.Channel progressChannel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public static final kotlinx.coroutines.channels.Channel statusChannel = kotlinx.coroutines.channels.ChannelKt.Channel(kotlinx.coroutines.channels.Channel.UNLIMITED, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
    public static final kotlinx.coroutines.sync.Mutex resumeLock;

    static {
        kotlinx.coroutines.CoroutineScope defaultScope = aa.b0_2.b(kotlinx.coroutines.Dispatchers.getDefault());
        // Assigned before either coroutine object is handed over, so the final lock is already set
        // when they are passed on.
        resumeLock = kotlinx.coroutines.sync.MutexKt.Mutex(false);
        aa.b0_2.q(defaultScope, null, null, new BackgroundTaskCoroutine(2, null, 21), 3);
        aa.b0_2.q(defaultScope, null, null, new BackgroundTaskCoroutine(2, null, 22), 3);
    }
}
