import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts the real MIDlet once in MicroEmulator, in this JVM, and plays it
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    interface Condition {
        boolean holds();
    }

    static GameMidlet midlet;

    static synchronized GameMidlet start() {
        // The MIDlet starts once per JVM and is shared by every test. Tests therefore begin from
        // toMainMenu rather than a fresh game.
        if (midlet == null) {
            Headless.main(new String[] { "--quiet", "--usesystemclassloader", "GameMidlet" });
            // gameStage 2 together with the title screen means loading and the splash are over.
            waitFor("the title screen", 30000, new Condition() {
                public boolean holds() {
                    return GameMidlet.gameStage == 2 && current() == GameMidlet.titleScreen;
                }
            });
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() {
        return GameMidlet.display == null ? null : GameMidlet.display.getCurrent();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int key) {
        access().keyPressed(key);
        access().keyReleased(key);
        settle();
    }

    // Moves a menu to its first item, then down to the item
    static void choose(int item) {
        // Six UP presses are taken to reach the top of every menu used here, whatever item was
        // left selected.
        for (int i = 0; i < 6; i++) {
            press(UP);
        }
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
    }

    // Waits until the phone has handled the events given so far
    static void settle() {
        // An array, because the anonymous Runnable can only capture a final local. callSerially
        // runs after the events already queued.
        final boolean[] done = new boolean[1];
        GameMidlet.display.callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitFor("the phone's events", 5000, new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    // Holds a key down until the condition holds
    static void hold(int key, String what, Condition c) {
        // The key is released in finally, even when the wait fails, so no later test starts with
        // the key held.
        access().keyPressed(key);
        try {
            waitFor(what, 10000, c);
        } finally {
            access().keyReleased(key);
        }
    }

    // A command of a Form, given on its soft key
    static void command(Command c) {
        // The command is given straight to the display's listener, without pressing a key.
        access().commandAction(c, current());
        settle();
    }

    static void show(final Displayable d) {
        GameMidlet.display.setCurrent(d);
        waitForScreen(d);
    }

    // From wherever the last test left the game, to the main menu
    static void toMainMenu() {
        show(GameMidlet.mainMenu(start()));
        pause(300); // a race loop sees that it is hidden and stops
    }

    static void waitFor(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms, and the assertion fails once the time limit has passed.
        while (!c.holds()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void waitForScreen(final Displayable d) {
        waitFor("screen " + d, 10000, new Condition() {
            public boolean holds() {
                return current() == d;
            }
        });
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
