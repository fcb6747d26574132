/*
 * Checks that stopping a TaskScheduler while its worker waits out a long delay keeps that worker
 * from running a task posted right after the stop.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The timer that repaints the menus
public class TaskSchedulerTest {

    @Test
    public void aWorkerStoppedWhileWaitingRunsNoLaterTask() throws Exception {
        final Set<Thread> workers = new HashSet<Thread>();
        Runnable task = new Runnable() {
            public void run() {
                synchronized (workers) {
                    workers.add(Thread.currentThread());
                }
            }
        };
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.postDelayed(10000L, task);
        Thread.sleep(200); // its worker waits out the delay
        // Holding the scheduler's lock makes the stop and the new post happen with no worker step
        // in between; afterwards exactly one thread must have run the task.
        synchronized (scheduler) {
            scheduler.stop();
            scheduler.postDelayed(10L, task);
        }
        Thread.sleep(300);
        scheduler.stop();
        assertEquals(1, workers.size());
    }
}
