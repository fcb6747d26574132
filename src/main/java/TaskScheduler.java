/**
 * Runs one pending Runnable on a background worker thread after a delay and keeps repeating it.
 * postDelayed starts the worker when there is none, replaces any pending task with a new
 * ScheduledTask, notifies the worker and returns that object as the token cancelPending compares
 * by identity. The worker waits on this monitor for delayMs and runs the task outside the lock.
 * Because pendingTask is not cleared afterwards, the task repeats until cancelPending or stop
 * clears it or a new post replaces it. Every loop also checks worker against the current thread,
 * so a thread superseded by start or stop exits.
 */
final class TaskScheduler implements Runnable
{
    ScheduledTask pendingTask = null;
    boolean stopped = false;
    Thread worker = null;

    public final void run() {
        if (stopped) {
            return;
       }

        do
        {
            synchronized (this)
            {
                while (pendingTask == null && !stopped && worker == Thread.currentThread())
                {
                    try {
                        this.wait();
                        
                        } catch (Exception e) {
                    	return;
                    }
                }
                 
                if (stopped || worker != Thread.currentThread()) {
                    return;
                }

                if (pendingTask == null) {
                    continue;
                }
            }

            do
            {
                ScheduledTask task = null;

                synchronized (this)
                {
                    if (pendingTask != null)
                    {
                        try
                        {
                            this.wait(pendingTask.delayMs);
                        } catch (Exception e) {
                            return;
                        }
                        
                        task = pendingTask;
                    }
                }
        
                if (task != null && !stopped && worker == Thread.currentThread()) {
                    task.task.run();
                }                
            } while (!stopped && worker == Thread.currentThread() && pendingTask != null);      

        } while (!stopped);
    }

    public synchronized void start() {
       stop();
  
        worker = new Thread(this);
        stopped = false;
      
        worker.start();
    }

    public synchronized void stop()
    {
        pendingTask = null;

        if (worker != null)
        {
            stopped = true;
            this.notify();
            worker = null;
        }
    }

    public synchronized Object postDelayed(long aDelay, Runnable aTask)
    {
        if (worker == null) {
            start();
        }

        ScheduledTask task = new ScheduledTask(this);

        task.delayMs = aDelay;
        task.task = aTask;
       
        pendingTask = task;

        this.notify();
        
        return task;
    }

    public final synchronized void cancelPending(Object aToken)
    {
        if (pendingTask == aToken) {
            pendingTask = null;
            this.notify();
        }
    }
}
