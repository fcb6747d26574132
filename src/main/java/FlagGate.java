/**
 * A monitor gate: waitUntilRunning blocks the caller until setRunning(true), returns at once if
 * already running, and ignores interrupts.
 */
final class FlagGate
{
    private boolean running;

    synchronized void setRunning(boolean state)
    {
        running = state;
        notify();
    }

    synchronized void waitUntilRunning() {
        if (running) {
            return;
        }

        do {
            try {
                wait();
            } catch(InterruptedException ie) { }

        } while (!running);
    }
}
