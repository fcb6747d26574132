import javax.microedition.lcdui.Graphics;

public class RacerState extends ScreenItem {
  int    raceIndex;
  int    speed;
  int    lane;
  int    position;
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
      difficultyOffset = GameData.RaceRunking[raceIndex]*2
                                    + (2-GameData.getInstance().difficulty)*3;
      position = 280-GameData.RaceRunking[raceIndex]*55;
      finePosition = (position << 3);
      if (GameData.RaceRunking[raceIndex]%2 == 0) { height = -50; }
      else { height = 50; }
      speed = 0;
      lane = 0;

      currentTrack = AE.track.Tracks[0];
      nextTrack = AE.track.Tracks[1];
      targetSpeed = (205-3*difficultyOffset) << 4;

      previousGap = 10;
   }

   public void refresh() { // advances this racer by one frame

        int gap = currentTrack.endPos-position;

        if (currentTrack.curve == 0) {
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
                     speed += 50-difficultyOffset*1;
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


     finePosition += ((speed/20)*RaceState.deltaTime)/AE.maxSpriteDistance;

     position = finePosition >> 3;
     if (currentTrack.curve != 0) {
             if (gap > 100) {
                 if (currentTrack.curve < 0) { if (lane > -7) { lane--; } }
                 else { if (lane < 7) { lane++; } }
             }
             else if (lane != 0) {
                 if (lane > 0) { lane--; }
                 else { lane++; }
             }
     }
     else { // straight
             if (gap < 90 && currentTrack.next.curve != 0) { // just before a curve!
                 if (currentTrack.next.curve < 0) {
                     if (height > -60) { height--; }
                     if (lane > -7) { lane--; }
                 }
                 else {
                     if (height < 60) { height++; }
                     if (lane < 7) { lane++; }
                 }
             }
             else if (lane != 0) {
                 if (lane > 0) { lane--; }
                 else { lane++; }
             }
     }

     if (position > currentTrack.endPos) {
         currentTrack = currentTrack.next;
         nextTrack = currentTrack.next;
         targetSpeed = (currentTrack.speedLimit-3*difficultyOffset) << 4;
         if (targetSpeed > 3200) { targetSpeed = 3200;}

         lapProgress++;
         if (lapProgress >= AE.track.segmentsPerLap) {

              lapProgress = 0;
              position -= AE.track.lapLength;
              finePosition = position << 3;
              lapCount ++;
         }
     }
     if (lapCount == AE.race.lapCount) {
          width = position - AE.race.trackPosition;
     }
     else {
          width = (lapCount - AE.race.lapCount)*AE.track.lapLength
                                                        + position - AE.race.trackPosition;
     }


     if (width >= 0 && previousGap < 0) {
         int diff = (height-AE.race.lean);

         if (diff < 20 && diff > -20) {
             if (AE.race.lean > 0) { height = AE.race.lean-25; }
             else { height = AE.race.lean+25; }
         }
     }

     previousGap = width;
  }

  void render(Graphics g) {

      AE.current.renderer.drawRacer(g,this);
  }



}
