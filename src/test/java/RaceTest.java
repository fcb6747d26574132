/*
 * Plays whole races in the emulator through Phone and checks where each one leads. startRace picks
 * a mode on the main menu, then presses the right soft key twice, once to confirm the mode and
 * once to start from track select. It then waits for the countdown to reach 0. Progress is read
 * from RaceCanvas.race.trackPosition. toEndOfLap moves the bike to just before the line on the
 * event thread via callSerially, so the game loop never sees a half-set state. The tests then
 * check the ranking, track select, Race Over, the pause menu, help and a pause of the MIDlet.
 */
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The race, its pause menu and its help, played through the game's keys
public class RaceTest {

    // Main menu item (the mode), then SELECT on the track select screen
    static RaceCanvas startRace(int mode) {
        GameMidlet m = Phone.start();
        Phone.toMainMenu();
        Phone.choose(mode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        final RaceCanvas canvas = GameMidlet.gameCanvas(m);
        Phone.waitForScreen(canvas);
        // Tests start riding only once the countdown has reached 0.
        Phone.waitFor("the countdown", 10000, new Phone.Condition() {
            public boolean holds() {
                return canvas.countdown == 0;
            }
        });
        return canvas;
    }

    static void waitForPosition(final int position) {
        Phone.waitFor("the bike at " + position, 30000, new Phone.Condition() {
            public boolean holds() {
                // The position must be strictly past the given value, so waitForPosition(stopped)
                // proves that the bike has moved again.
                return RaceCanvas.race.trackPosition > position;
            }
        });
    }

    // Puts the bike on the last straight of the lap, between two frames
    static void toEndOfLap(final int laps) {
        GameMidlet.display.callSerially(new Runnable() {
            public void run() {
                RaceState r = RaceCanvas.race;
                TrackData t = RaceCanvas.track;
                r.lapCount = laps;
                r.lapsAnnounced = laps;
                // The segment index, both segment links and the position are set together: the
                // last segment, and 5 short of lapLength, times 8.
                r.segmentProgress = t.segmentCount - 1;
                r.currentSegment = t.segments[t.segmentCount - 1];
                r.nextSegment = t.segments[0];
                r.trackPosScaled = (t.lapLength - 5) << 3;
                r.lean = r.leanScaled = 0;
                // The heading is kept times 64, so this aligns the bike with the last straight's
                // direction.
                r.heading = r.currentSegment.direction << 6;
            }
        });
    }

    @Test
    public void raceRidesALapAndEndsOnTheRanking() {
        GameMidlet m = Phone.start();
        // A best of 18000, which the lap is expected to beat, as checked near the end.
        GameData.getInstance().trackBestTime[0] = 18000;
        final RaceCanvas canvas = startRace(0);
        assertEquals(4, canvas.opponentCount);
        int rivalStart = canvas.OppMoto[0].position;
        waitForPosition(300);
        // Passing 300, the start line, the first time announces no lap.
        assertEquals(0, RaceCanvas.race.lapsAnnounced);
        assertTrue(canvas.OppMoto[0].position > rivalStart);

        final int lean = RaceCanvas.race.lean;
        // Holding LEFT must lower lean by more than 5 from its starting value, and holding RIGHT
        // must then raise it above that value.
        Phone.hold(Phone.LEFT, "left to move the bike left", new Phone.Condition() {
            public boolean holds() {
                return RaceCanvas.race.lean < lean - 5;
            }
        });
        Phone.hold(Phone.RIGHT, "right to move the bike right", new Phone.Condition() {
            public boolean holds() {
                return RaceCanvas.race.lean > lean;
            }
        });

        toEndOfLap(0);
        Phone.waitForScreen(GameMidlet.rankingScreen);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < 5; i++) {
            // Each ranking place maps through playerIds to a name; five names in a set prove that
            // no rider is listed twice among the player and four rivals.
            names.add(GameData.playerNames[GameData.getInstance().playerIds[GameData.raceRanking[i]]]);
        }
        assertEquals(5, names.size());
        assertTrue("the lap is the track's best", GameData.getInstance().trackBestTime[0] < 18000);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(GameMidlet.mainMenu(m), Phone.current());
    }

    @Test
    public void practiceRidesAloneAndEndsOnTrackSelect() {
        RaceCanvas canvas = startRace(1);
        assertEquals(0, canvas.opponentCount);
        // Practice runs 9 laps, so toEndOfLap(8) puts the bike on the last one, and finishing
        // leads to track select instead of the ranking.
        assertEquals(9, canvas.lapCount);
        waitForPosition(300);
        toEndOfLap(8);
        Phone.waitForScreen(GameMidlet.trackSelectScreen());
    }

    @Test
    public void lapOverTheTimeLimitEndsOnRaceOver() {
        GameMidlet m = Phone.start();
        startRace(2);
        // Moving lastTimeMillis 600000 ms back makes the lap look ten minutes long, so the time
        // limit ends the race.
        RaceCanvas.race.lastTimeMillis -= 600000;
        Phone.waitForScreen(GameMidlet.raceOverScreen);
        // Any command on Race Over reaches the main menu through the listener's last branch, so a
        // new OK command is enough.
        Phone.command(new Command("OK", Command.OK, 1));
        assertSame(GameMidlet.mainMenu(m), Phone.current());
    }

    @Test
    public void pauseMenuContinuesRestartsAndExits() {
        GameMidlet m = Phone.start();
        RaceCanvas canvas = startRace(0);
        waitForPosition(100);
        PauseMenu menu = GameMidlet.raceMenu(m);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(menu);
        // Continue is item 0; two 300 ms pauses with the menu showing prove the position stays
        // still.
        Phone.choose(0);
        Phone.pause(300);
        int stopped = RaceCanvas.race.trackPosition;
        Phone.pause(300);
        assertEquals("paused", stopped, RaceCanvas.race.trackPosition);
        Phone.press(Phone.RIGHT_SOFT); // Continue
        assertSame(canvas, Phone.current());
        waitForPosition(stopped);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(menu);
        Phone.press(Phone.DOWN);
        // DOWN from Continue gives item 1, Restart, which puts the bike back behind the stopped
        // point with a new countdown.
        Phone.press(Phone.RIGHT_SOFT); // Restart
        assertSame(canvas, Phone.current());
        assertTrue("back on the grid", RaceCanvas.race.trackPosition < stopped);
        assertTrue(canvas.countdown > 0);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(menu);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT); // Exit
        assertSame(GameMidlet.mainMenu(m), Phone.current());
    }

    @Test
    public void helpInTheRaceReturnsToTheRace() {
        GameMidlet m = Phone.start();
        RaceCanvas canvas = startRace(0);
        // On the race, the left soft key is not pauseCommand, so the listener opens help and
        // remembers the race as the screen to return to.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen(GameMidlet.helpScreen(m));
        Phone.pause(300);
        int stopped = RaceCanvas.race.trackPosition;
        Phone.pause(500);
        assertEquals("the race waits", stopped, RaceCanvas.race.trackPosition);
        Phone.command(GameMidlet.backCommand(m));
        assertSame(canvas, Phone.current());
        waitForPosition(stopped);
    }

    @Test
    public void aPhoneInterruptionPausesTheRaceAndResumesIt() throws Exception {
        GameMidlet m = Phone.start();
        startRace(0);
        waitForPosition(100);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(m);
        // pauseApp and startApp are called as the platform calls them on an interruption.
        phone.pauseApp();
        Phone.pause(300);
        int stopped = RaceCanvas.race.trackPosition;
        Phone.pause(500);
        assertEquals("paused", stopped, RaceCanvas.race.trackPosition);
        phone.startApp();
        waitForPosition(stopped);
    }
}
