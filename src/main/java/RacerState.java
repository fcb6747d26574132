/*
 * Simulates one rival rider per frame and hands drawing to BikeRenderer.drawRacer. reset places
 * the rival from its race ranking and the static difficulty. refresh then adjusts speed against
 * the current segment's limit, moves the position, steers lean and side offset around curves and
 * steps through the track segments. It finishes by working out the distance to the player, which
 * drawRacer uses to choose and place the sprite.
 */
import javax.microedition.lcdui.Graphics;

public class RacerState extends ScreenItem {
  int    raceIndex;
  int    speed;
  int    lane;
  int    position;
  /**
   * finePosition holds the position with 3 fractional bits, so position is always finePosition >>
   * 3.
   */
  int    finePosition;
  int    targetSpeed;
  public TrackSegment currentTrack,nextTrack;
  int    lapProgress;
  int    lapCount;

   int    difficultyOffset;
   int previousGap;

   RacerState(int raceIndex) {
      this.raceIndex = raceIndex;
      flags = 1;
   }

   public void reset() {
      lapProgress =lapCount = 0;
      // For example, ranking 1 at difficulty 1 gives an offset of 2+3 = 5, a start position of
      // 225, finePosition 1800 and a target speed of (205-15) << 4 = 3040. Even rankings start on
      // the -50 side and odd ones on the +50 side.
      difficultyOffset = GameData.raceRanking[raceIndex]*2
                                    + (2-GameData.difficulty)*3;
      position = 280-GameData.raceRanking[raceIndex]*55;
      finePosition = (position << 3);
      if (GameData.raceRanking[raceIndex]%2 == 0) { sideOffset = -50; }
      else { sideOffset = 50; }
      speed = 0;
      lane = 0;

      currentTrack = RaceCanvas.track.segments[0];
      nextTrack = RaceCanvas.track.segments[1];
      targetSpeed = (205-3*difficultyOffset) << 4;

      // The starting value 10 is non-negative, so the overtaking check in refresh cannot fire on
      // the first frame.
      previousGap = 10;
   }

   public void refresh() { // advances this racer by one frame

        // gap is taken before this frame's move, so the steering code below also uses the distance
        // left in the segment at the start of the frame.
        int gap = currentTrack.endPosition-position;

        // On a straight near its end (gap below 100) the rival brakes by 60 or climbs by 50 up to
        // targetSpeed-1. Earlier on the straight it gains 50-difficultyOffset per frame only while
        // upright, capped at 3200. In a curve speed never rises: it drops by 80 above the target
        // and is trimmed to target-1 when equal.
        if (currentTrack.curveType == 0) {
              if (gap < 100) {
                     if (speed > targetSpeed) {  // need to slow down
                         speed -= 60;
                     }
                     else {
                      speed += 50;
                      if (speed >= targetSpeed) { speed = targetSpeed-1; }
                     }
              }
              else {
                 if (lane == 0) {
                     speed += 50-difficultyOffset;
                 }
                 if (speed > 3200) { speed = 3200; }
              }
        }
        else {
              if (speed > targetSpeed) {  // need to slow down
                  speed -= 80;
              }
              else {
                 if (speed >= targetSpeed) { speed = targetSpeed-1; }
              }
        }


     finePosition += ((speed/20)*RaceState.deltaTime)/RaceCanvas.maxSpriteDistance;

     position = finePosition >> 3;
     // In a curve the rival leans toward its direction, up to lane ±7, until 100 units remain,
     // then straightens one step per frame. On a straight within 90 of a curve it pre-leans and
     // drifts sideOffset toward that side, up to ±60.
     if (currentTrack.curveType != 0) {
             if (gap > 100) {
                 if (currentTrack.curveType < 0) { if (lane > -7) { lane--; } }
                 else { if (lane < 7) { lane++; } }
             }
             else if (lane != 0) {
                 if (lane > 0) { lane--; }
                 else { lane++; }
             }
     }
     else { // straight
             if (gap < 90 && currentTrack.next.curveType != 0) { // just before a curve!
                 if (currentTrack.next.curveType < 0) {
                     if (sideOffset > -60) { sideOffset--; }
                     if (lane > -7) { lane--; }
                 }
                 else {
                     if (sideOffset < 60) { sideOffset++; }
                     if (lane < 7) { lane++; }
                 }
             }
             else if (lane != 0) {
                 if (lane > 0) { lane--; }
                 else { lane++; }
             }
     }

     // Entering a new segment takes its speed limit minus 3 per difficulty point, in <<4 units,
     // capped at 3200. After segmentCount segments the position wraps by one lap length and
     // finePosition is rebuilt from it.
     if (position > currentTrack.endPosition) {
         currentTrack = currentTrack.next;
         nextTrack = currentTrack.next;
         targetSpeed = (currentTrack.speedLimit-3*difficultyOffset) << 4;
         if (targetSpeed > 3200) { targetSpeed = 3200;}

         lapProgress++;
         if (lapProgress >= RaceCanvas.track.segmentCount) {

              lapProgress = 0;
              position -= RaceCanvas.track.lapLength;
              finePosition = position << 3;
              lapCount ++;
         }
     }
     if (lapCount == RaceCanvas.race.lapCount) {
          distance = position - RaceCanvas.race.trackPosition;
     }
     else {
          // For a rival on a different lap, the lap difference times the lap length is added. For
          // example, one lap ahead at position 100 with the player at 3900 gives lapLength-3800.
          distance = (lapCount - RaceCanvas.race.lapCount)*RaceCanvas.track.lapLength
                                                        + position - RaceCanvas.race.trackPosition;
     }


     // When the rival goes from behind the player to level or ahead, and its sideOffset is within
     // 20 of the player's lean, it is moved 25 to the side away from the player.
     if (distance >= 0 && previousGap < 0) {
         int diff = (sideOffset-RaceCanvas.race.lean);

         if (diff < 20 && diff > -20) {
             if (RaceCanvas.race.lean > 0) { sideOffset = RaceCanvas.race.lean-25; }
             else { sideOffset = RaceCanvas.race.lean+25; }
         }
     }

     previousGap = distance;
  }

  void render(Graphics g) {

      RaceCanvas.current.renderer.drawRacer(g,this);
  }



}
