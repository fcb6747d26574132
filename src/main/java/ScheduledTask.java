/**
 * Pending Runnable and its delay in milliseconds; postDelayed fills it and returns it as a cancel
 * token.
 */
class ScheduledTask
{

    ScheduledTask(TaskScheduler scheduler)
    {
        owner = scheduler;    
        task = null;
        delayMs = 0;
    }        
    public Runnable task;
    public long delayMs;
    private final TaskScheduler owner;
}
