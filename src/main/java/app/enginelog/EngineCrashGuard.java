/*
 * Logs an uncaught exception to EngineFileLog as a CRASH session marker plus a traced error entry,
 * then passes it to the handler it wraps.
 */
package app.enginelog;

/**
 * EngineCrashGuard：包在引擎线程外层的 UncaughtExceptionHandler，把未捕获的异常
 * 写入 EngineFileLog（日志文件 + session 标记），然后交回原 handler。
 */
public final class EngineCrashGuard implements Thread.UncaughtExceptionHandler {
    public final String engineName;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public EngineCrashGuard(String engineName, Thread.UncaughtExceptionHandler previousHandler) {
        this.engineName = engineName;
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        try {
            // The CRASH marker is written and synced first, so it is on disk even if the process
            // dies during the later steps.
            EngineFileLog.recordCrash(engineName, e);
            EngineFileLog.errorWithTrace(
                    "EngineCrashGuard",
                    "[Uncaught] engine=" + engineName + " thread=" + t.getName(),
                    e);
        } catch (Exception ignored) {
            // 日志写入失败不再抛出，继续交给原 handler
        }
        // 把异常继续传给原 handler
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
