// One piece of the track: a straight or a curve, lying on the lap from
// endPosition - length to endPosition
class TrackSegment {
    int endPosition;
    int length;
    TrackSegment next;

    int curveType;  // 0 on a straight, below 0 a left curve, above 0 a right one
    int direction;  // heading in degrees at the segment's start
    int speedLimit; // km/h; on a straight, the speed for the curve after it
    int type;       // turn sign: 0..2, 3..5 the same mirrored for the other side

    boolean isCurved() {
        return curveType != 0;
    }

    // The player is past the segment's end
    boolean isPassed() {
        // This reads the shared RaceCanvas.race. The test is strict, so a position equal to
        // endPosition still counts as on the segment.
        return RaceCanvas.race.trackPosition > endPosition;
    }
}
