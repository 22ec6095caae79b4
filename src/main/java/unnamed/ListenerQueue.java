package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

/**
 * A queue of listeners.
 *
 * <p>Listeners are queued via {@link #addListener} and run in the order they were added by
 * {@link #drainListeners}; only one caller drains the queue at a time.
 *
 * @param <TResult> The expected type of results for the listeners.
 */
public final class ListenerQueue<TResult> {

    public final Object lock = new Object();

     @GuardedBy("mLock") public boolean running;
     @GuardedBy("mLock") public Queue<TaskListener<TResult>> queue;

    /**
     * Adds a listener to the queue.
     */
    public final void addListener(TaskListener<TResult> listener) {
        synchronized (lock) {
            if (queue == null) {
                queue = new ArrayDeque<>();
            }
            queue.add(listener);
        }
    }

    /**
     * Runs all queued listeners with the given task, unless another caller is already draining.
     */
    public final void drainListeners(ResultTask<TResult> task) {
        TaskListener<TResult> listener;

        // return if nothing is queued or another caller is draining
        synchronized (lock) {
            // A null queue means nothing was ever added. The running flag lets only one caller
            // drain at a time.
            if (queue == null || running) {
                return;
            }
            running = true;
        }

        while (true) {
            // fetch a listener
            synchronized (lock) {
                // Polls under the lock but calls the listener outside it, so a listener may add
                // more. Those are run by this same loop.
                listener = queue.poll();
                if (listener == null) {
                    // The flag is cleared where the queue is seen empty. A listener added after
                    // this waits for the next drain call.
                    running = false;
                    return;
                }
            }

            listener.onComplete(task);
        }
    }
}
