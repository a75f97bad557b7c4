// Stand-in for cocos2d-x's Cocos2dxHelper: runOnGLThread queues a task on the engine's GL thread,
// here a thread of its own.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnGLThread(Runnable task) {
        GL_THREAD.execute(task);
    }
}
