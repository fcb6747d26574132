// The demo's one track, "Gran Premio De La Valenciana" (4005 m): its
// segments for one lap, and the perspective of the road rows
class TrackData {

    // length, turn in degrees (below 0 left), speed limit in km/h, turn sign
    static final int[][] segmentTable = {
        { 600,    0, 120, 0 }, // start line at 300
        { 700,  -90, 120, 4 },
        { 350,    0, 150, 0 },
        { 400,   45, 150, 0 },
        { 350,    0,  90, 0 },
        { 850, -135,  90, 5 },
        { 450,    0, 130, 0 },
        { 650,  -90, 130, 4 },
        { 400,    0, 120, 0 },
        { 650,   90, 120, 1 },
        { 350,    0,  80, 0 },
        { 1000, -180, 80, 5 },
        { 400,    0, 200, 0 }  // into the start line
    };

    // Track distance ahead shown by each road row above trackBaseY
    static final int[] roadY = new int[36];

    static {
        // Each row lies farther ahead than the one below it. Row 0 gives 0, row 1 gives 5760/10287
        // = 0, and row 35 gives 201600/1005 = 200. The divisor stays positive for every k up to
        // 35.
        for (int k = 0; k < roadY.length; k++)
            roadY[k] = 5760 * k / (10560 - 273 * k);
    }

    TrackSegment[] segments;
    int segmentCount;
    int lapLength;

    // Builds the segments of one lap, each one's next the following one
    void load() {
        segmentCount = segmentTable.length;
        segments = new TrackSegment[segmentCount];
        lapLength = 0;
        // Running sum of the turns. Each segment keeps the heading at its start, and the last one
        // starts at -360.
        int direction = 0;
        for (int i = 0; i < segmentCount; i++) {
            TrackSegment s = new TrackSegment();
            int[] row = segmentTable[i];
            s.length = row[0];
            lapLength += row[0];
            // endPosition is cumulative, so the table gives a lap of 7150.
            s.endPosition = lapLength;
            s.curveType = row[1] < 0 ? -1 : row[1] > 0 ? 1 : 0;
            s.direction = direction;
            direction += row[1];
            s.speedLimit = row[2];
            s.type = row[3];
            segments[i] = s;
            if (i > 0) segments[i - 1].next = s;
        }
        // Closes the loop. The table must not be empty.
        segments[segmentCount - 1].next = segments[0];
    }

    // The road row showing distance d ahead; 36 past the last row
    static int indexAt(int d) {
        int k = 0;
        while (k < roadY.length && roadY[k] < d) k++;
        return k;
    }
}
