/*
 * Checks the loaded lap and the road rows. The segments must chain in order back to the first,
 * each endPosition must add its length, each curve must turn toward its sign, and the heading must
 * come round a full turn. Each row must lie no nearer than the one before.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// The track that every rider rides: a closed lap and the road's rows
public class TrackDataTest {

    @Test
    public void theSegmentsCloseALapOfOneFullTurn() {
        TrackData track = new TrackData();
        track.load();
        TrackSegment s = track.segments[0];
        // The start line at 310 lies inside the first straight, which ends at 600.
        assertTrue("the start line lies on the first segment", s.endPosition > 310 && !s.isCurved());
        int end = 0;
        for (int i = 0; i < track.segmentCount; i++) {
            assertEquals(end + s.length, s.endPosition);
            end = s.endPosition;
            if (s.next != track.segments[0]) {
                // The wrap to the first segment is skipped: the last heading is -360 and the first
                // is 0, which would give signum 1 on a straight.
                assertEquals("a curve turns to its side", Integer.signum(s.next.direction - s.direction), s.curveType);
            }
            s = s.next;
        }
        assertSame(track.segments[0], s);
        assertEquals(end, track.lapLength);
        // The table's lengths sum to 7150.
        assertTrue(track.lapLength > 7000 && track.lapLength < 7400);
        assertEquals(360, Math.abs(track.segments[track.segmentCount - 1].direction));
        assertTrue(!track.segments[track.segmentCount - 1].isCurved());
    }

    @Test
    public void rowsRiseToTheFarthestDrawnDistance() {
        for (int k = 1; k < TrackData.roadY.length; k++) {
            assertTrue(TrackData.roadY[k] >= TrackData.roadY[k - 1]);
        }
        assertEquals(0, TrackData.indexAt(0));
        assertTrue(TrackData.indexAt(RaceCanvas.maxSpriteDistance) <= 35);
        assertTrue(TrackData.indexAt(RaceCanvas.maxSpriteDistance + 10) >= 36);
        // Row 35 shows 5760*35/(10560-9555) = 200, so up to 200 indexAt returns a row at least as
        // far as d and never past row 35.
        for (int d = 0; d <= 200; d++) {
            assertTrue(d <= TrackData.roadY[TrackData.indexAt(d)]);
        }
    }
}
