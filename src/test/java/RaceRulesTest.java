/*
 * Checks the race's rules by calling RaceState's timer and physics directly instead of through the
 * game loop. Each test first goes to the main menu so the running loop stops, then starts a quick
 * race. It fixes deltaTime at 100 ms, so each step advances by the same time and the expected
 * speeds are exact.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The rules the race rests on, one physics step at a time on the game's own race
public class RaceRulesTest {

    RaceCanvas canvas;
    RaceState race;

    @Before
    public void newRaceWithItsLoopStopped() {
        canvas = GameMidlet.gameCanvas(Phone.start());
        Phone.toMainMenu();
        GameData.getInstance().gameMode = 0;
        canvas.startRace();
        canvas.spriteCount = 0;
        race = RaceCanvas.race;
        RaceState.deltaTime = 100;
    }

    void steps(int n) {
        for (int i = 0; i < n; i++) {
            race.updatePhysics();
        }
    }

    @Test
    public void aFrameMovesByTheTimeSinceTheFrameBefore() {
        long now = System.currentTimeMillis();
        // The previous frame is set 100 ms back, so updateTimer must measure at least 100; the 150
        // bound leaves room for a slow run.
        race.currentTime = now - 100;
        race.updateTimer();
        assertTrue("delta " + RaceState.deltaTime, RaceState.deltaTime >= 100 && RaceState.deltaTime < 150);
    }

    @Test
    public void brakingSlowsTheBikeMoreThanRolling() {
        race.speed = 2000;
        steps(1);
        // From 2000, one rolling step loses 3, to 1997, and one braking step loses 80, to 1917.
        assertEquals(1997, race.speed);
        race.braking = true;
        steps(1);
        assertEquals(1917, race.speed);
    }

    @Test
    public void anUnfollowedCurveTakesTheBikeToTheEdgeAndSlowsIt() {
        TrackSegment curve = RaceCanvas.track.segments[1];
        assertTrue(curve.curveType < 0);
        race.currentSegment = curve;
        race.nextSegment = curve.next;
        race.segmentProgress = 1;
        // Positions are kept times 8 (shifted by 3); this places the bike 10 units past the
        // curve's start.
        race.trackPosScaled = (curve.endPosition - curve.length + 10) << 3;
        race.lean = race.leanScaled = 0;
        // Speed is kept times 16, so this is exactly the curve's limit.
        race.speed = curve.speedLimit << 4;
        race.accelerating = true;
        steps(60);
        // Sixty steps of throttle through a left curve without steering must carry lean out to 95.
        assertEquals("ran wide to the outside of a left curve", 95, race.lean);
        assertTrue("slowed at the edge: " + race.speed, race.speed < 1800);
    }

    @Test
    public void hittingABannerMakesTheBikeFallAndPassingItDoesNot() {
        canvas.banner.setPlacement(race.trackPosition - 1, 92);
        race.lean = 0;
        canvas.banner.refresh();
        assertEquals(0, race.penaltyState);

        canvas.banner.setPlacement(race.trackPosition - 1, 92);
        race.lean = 90;
        canvas.banner.refresh();
        // At lean 0 the banner is missed and penaltyState stays 0; at lean 90 it is hit and
        // penaltyState becomes 20.
        assertEquals(20, race.penaltyState);
        race.speed = 2000;
        race.accelerating = true;
        steps(1);
        // With the fall under way, 2000 drops to 1904 although accelerating is set, so the
        // throttle has no effect.
        assertEquals("no throttle while falling", 1904, race.speed);
    }

    @Test
    public void aLapUnderTheBestBecomesTheTracksBestAndASlowerOneDoesNot() {
        GameData.getInstance().trackBestTime[0] = 18000;
        canvas.startRace();
        canvas.lapCount = 3;
        race.lapsAnnounced = 0;
        race.lapCount = 1;
        // Position 310, times 8, lies just past the start line at 300, so a single step completes
        // the lap; the lap from lapTime 50000 is stored as 5000 and replaces the best of 18000.
        race.trackPosScaled = 310 << 3;
        race.lapTime = 50000;
        steps(1);
        assertEquals(1, race.lapsAnnounced);
        assertEquals(5000, GameData.getInstance().trackBestTime[0]);

        race.lapCount = 2;
        race.lapTime = 60000;
        // A slower second lap leaves the best at 5000, and with three laps set the race is not
        // finished yet.
        steps(1);
        assertEquals(5000, GameData.getInstance().trackBestTime[0]);
        assertTrue(!canvas.finished);
    }
}
