/*
 * An Executor that runs tasks one at a time, in submission order, on an underlying executor,
 * wrapping each task so the next can follow.
 */
package tasks;

import dispatch.DispatchTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialRunner implements Executor {

    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(new DispatchTask(this, task, 12));
        if (active == null) {
            scheduleNext();
        }
    }

    /**
     * Leaves active null when the queue is empty, which lets execute restart the chain.
     */
    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
