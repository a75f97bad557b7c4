/*
 * Keeps TaskProcessor.process's map, iterator, current task and WorkManager across suspension. On
 * resume it calls process with only itself.
 */
package app.downloader2;

import java.util.Iterator;
import java.util.Map;

import androidx.work.WorkManager;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskProcessor.process.
 */
public final class RunnerContinuationH extends ContinuationImpl {

    public Map map;
    public Iterator iterator;
    public TaskInfo task;
    public WorkManager client;

    public Object value;

    public int state;
    public int flag;

    public final TaskProcessor processor;

    public RunnerContinuationH(TaskProcessor processor, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.processor = processor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // The sign bit goes on flag, not state; the rest of flag's bits are unchanged.
        this.flag |= Integer.MIN_VALUE;
        return this.processor.process(this);
    }
}
