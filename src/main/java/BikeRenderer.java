/*
 * Loads the bike sprite sheets and cuts them into SpriteStrip frames, then draws the player's
 * bike, its fall, its idle pose, spray and the rival bikes. The constructor builds the upright and
 * steering frames from one sheet, mirrors them for the other steering side, and builds the
 * lower-body frames from a second sheet. It then builds two smaller copies for distant rivals and
 * finishes with loadSecondaryFrames. Each loading stage reports progress through
 * GameMidlet.onLoadStep, and an IOException sets RaceCanvas.ERROR. At draw time drawBike, drawFall
 * and drawIdle share the animPhase counter, so whichever ran last decides what the next frame of
 * drawBike shows.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BikeRenderer {
   /**
    * Each steering array holds 2*7+1 = 15 frames indexed by STEER_FRAMES plus the steer offset.
    * Index 7 is upright, 0 to 6 lean one way and 8 to 14 are the mirrored lean the other way.
    */
   static final int STEER_FRAMES = 7;

   SpriteStrip[] ImMoto = new SpriteStrip[2*STEER_FRAMES+1];
   Image                   bikeSheet;
   SpriteStrip[] ImMotoR = new SpriteStrip[2*STEER_FRAMES+1];
   Image                   reflectSheet;
   SpriteStrip[] ImMoto0 = new SpriteStrip[5];
   Image                   idleSheet;
   SpriteStrip[] ImFall = new SpriteStrip[3];
   Image                   fallSheet;

   SpriteStrip[] ImMotoSc1 = new SpriteStrip[2*STEER_FRAMES+1];
   Image                   scaledSheet1;
   SpriteStrip[] ImMotoSc2 = new SpriteStrip[2*STEER_FRAMES+1];
   Image                   scaledSheet2;
   SpriteStrip[] ImSpr = new SpriteStrip[3];
   Image                   spraySheet;

   /**
    * Values 0 and 1 alternate the two riding frames, while 2 to 10 count down a start-up sequence
    * in drawBike. Both drawFall and the constructor leave it at 6.
    */
   int animPhase = 6;
   int sprayFrame = 0;
   int crashFrames = 0; // set when the bike runs into a rival

   /**
    * Builds the five idle frames, three spray frames and three fall frames, each from its own
    * sheet. It reports one load step after the idle sheet, and an IOException sets
    * RaceCanvas.ERROR and skips the frames not yet built.
    */
   void loadSecondaryFrames(GameMidlet m) {
       try {
           Runtime.getRuntime().gc();
          /*Load idle sprites*/
         idleSheet = Image.createImage("/all2.png");
         m.onLoadStep(RaceCanvas.ERROR);
         // Row k of start and end gives the left and right edge of each 3-pixel slice of idle
         // frame k, measured from that frame's first origin value. Row k of origin supplies the
         // four placement values passed to SpriteStrip.
         int[][] start = {{ 7, 6,4, 3, 3, 3, 3, 2, 2, 2, 0, 2, 0},
                             { 7, 6,4, 3, 3, 3, 3, 2, 2, 2, 0, 2, 0},
                             { 3,1,0, 0, 0, 0, 0, 1, 3, 3, 2, 0, 0},
                             { 13,4,2, 0, 0, 0, 0, 0, 1, 3, 3, 2, 0},
                             { 3,1,0, 0, 0, 0, 1, 3, 3, 2, 0, 0, 0}};
         int[][] end =
         {{13,14,17,17,17,17,17,18,18,18,20,18,20},
          {13,14,16,17,17,19,21,20,17,14,17,16,35},
          {16,16,15,13,14,14,14,13,11,11,12,18,20},
          {16,16,15,13,13,14,14,14,13,11,11,12,35},
          {11,13,14,14,14,14,13,11,11,12,20,20,20}};
         int[][] origin = {{0,20,1,9},{20,41,1,29},{41,57,3,47},{57,73,0,63},{73,87,6,79}};
         for (int i = 0; i < 5; i++) {
            ImMoto0[i] = new SpriteStrip(this,idleSheet,start[i],end[i],
                                            origin[i][0],origin[i][1],origin[i][2],origin[i][3]);
         }


         // Spray frames 0 to 2 sit side by side in the spray sheet; the literal column pairs 0-16,
         // 16-36 and 36-50 select them.
         int[][] spray_start = {{5,1,0,1},{5,1,0,1},{1,0,0,5}};
         int[][] spray_end   = {{14,16,16,13},{18,19,20,18},{14,12,13,8}};
         spraySheet = Image.createImage("/spray.png");
         ImSpr[0] = new SpriteStrip(this,spraySheet,
                                               spray_start[0],spray_end[0],
                                               0,16,0,8);
         ImSpr[1] = new SpriteStrip(this,spraySheet,
                                               spray_start[1],spray_end[1],
                                               16,36,0,26);
         ImSpr[2] = new SpriteStrip(this,spraySheet,
                                               spray_start[2],spray_end[2],
                                               36,50,0,43);

         int[][] start_array = {{10,8,4,3, 1, 0,2,5,14},
                                {16,5,4,0, 0,10,0,0, 0},
                                { 2,1,2,2, 0, 7,10, 0, 0}};
         int[][] end_array   = {{16,22,21,23,23,23,23,23,22},
                                {23,28,29,32,28,23,32,32,32},
                                {22,23,23,27,28,28,25,29,29}};
         fallSheet = Image.createImage("/f_all.png");
         ImFall[0] = new SpriteStrip(this,fallSheet,start_array[0],end_array[0],
                                                    0,24,0,12);
         ImFall[1] = new SpriteStrip(this,fallSheet,start_array[1],end_array[1],
                                             24,55,9,39);
         ImFall[2] = new SpriteStrip(this,fallSheet,start_array[2],end_array[2],
                                             55,83,8,70);

       }
      catch (IOException e) { RaceCanvas.ERROR=true; }
   }



   /**
    * Builds ImMoto and ImMotoR in both steering directions and then the scaled rival frames. It
    * finishes with loadSecondaryFrames, so every sprite is ready once the constructor returns
    * without error.
    */
   BikeRenderer(GameMidlet m){
  try{
    Runtime.getRuntime().gc();
    // Row i of start_array and end_array gives the slice edges of lean frame i, from 0 (upright)
    // to 7 (full lean). Each row has 11 slices.
    int[][] start_array = {{4,1,0,0, 0, 0,0,1,3,2,2},
                           {3,1,0,0, 1, 1,1,2,4,3,3},
                           {2,1,0,1, 1, 1,2,1,4,3,2},
                           {2,2,0,1, 1, 2,4,5,7,3,7},
                           {1,1,0,1, 1, 3,5,6,4,4,0},
                           {0,0,0,0, 1, 2,3,4,3,4,0},
                           {0,0,1,1, 2, 3,5,5,5,0,0},
                           {0,0,2,2, 4, 5,8,8,0,0,0}};
    int[][] end_array   = {{10,13,14,14,14,14,14,13,11,12,12},
                           {9,9,13,15,16,15,15,14,12,12,13},
                           {8,9,14,16,16,15,15,14,13,13,13},
                           {8,11,16,17,17,17,17,16,16,16,17},
                           {7,15,17,18,18,19,19,19,19,21,21},
                           {6,15,17,18,19,19,19,20,21,21,25},
                           {6,18,19,21,21,22,24,25,25,25,25},
                           {17,19,20,23,24,27,29,29,29,29,29}};

    // Origin row 8 is used only as a bound when mirroring frame 0 in the loop further down.
    int[][] origin = {{0,14,0,7},{14,30,0,21},{30,46,0,38},
                      {46,63,1,57},{63,84,3,78},{84,105,4,97},{105,130,7,122},{130,159,9,149},{159,160,0,7}
    };

    bikeSheet = Image.createImage("/m1.png");

    // Frame i goes to index 7-i, so the upright frame lands at 7 and full lean at 0. The same 145
    // is added to both the first and fourth origin values, so the difference SpriteStrip keeps as
    // dx is unchanged; only the sheet column aligned to screen column 48 moves.
    for (int i = 0; i < STEER_FRAMES+1; i++) {
       ImMoto[STEER_FRAMES-i] = new SpriteStrip(this,bikeSheet,start_array[i],end_array[i],
                                                    160-15+origin[i][0],origin[i][1],origin[i][2],
                                                    160-15+origin[i][3]);
    }

    m.onLoadStep(RaceCanvas.ERROR);

    // mirrored frames for the opposite steering direction
    int sheet_width = bikeSheet.getWidth();
    // These two buffers are refilled for every mirrored frame. That is possible because
    // SpriteStrip copies start and turns end into widths inside its constructor.
    int[] mirror_start = new int[start_array[0].length];
    int[] mirror_end = new int[end_array[0].length];
    // A slice edge e in a frame of width W becomes W-e. For example, with W = 16 a slice from 3 to
    // 13 maps to 13 and 3, so the mirrored end array is passed as the new start to keep left below
    // right.
    for (int i = 0; i < STEER_FRAMES; i++) {
       int width = origin[STEER_FRAMES-i][1] - origin[STEER_FRAMES-i][0];
       for (int j = 0; j < start_array[i].length; j++) {
           mirror_start[j] = width-start_array[STEER_FRAMES-i][j];
           mirror_end[j]   = width-end_array[STEER_FRAMES-i][j];
       }
       // Mirrored frames fill indices 14 down to 8, pairing lean frame 7-i with index 14-i.
       ImMoto[14-i] = new SpriteStrip(this,bikeSheet,mirror_end,mirror_start,
                                          159-origin[STEER_FRAMES+1-i][0],sheet_width-origin[i+1][1],
                                          origin[STEER_FRAMES-i][2],159-origin[STEER_FRAMES-i][3]);
    }

    m.onLoadStep(RaceCanvas.ERROR);

    m.onLoadStep(RaceCanvas.ERROR);

    // Reflection frames reuse only slices 6 onward of each row, the 5 lower slices. drawBike draws
    // them under the first 6 slices of ImMoto.
    reflectSheet = Image.createImage("/m2.png");
    for (int i = 0; i < (STEER_FRAMES+1); i++) {
         // Only the first 5 buffer entries are overwritten here; the rest keep values from the
         // previous loop.
         System.arraycopy(start_array[i],6,mirror_start,0,start_array[i].length-6);
         System.arraycopy(end_array[i],6,mirror_end,0,end_array[i].length-6);
    
       ImMotoR[STEER_FRAMES-i] = new SpriteStrip(this,reflectSheet,mirror_start,mirror_end,
                                                       160-15+origin[i][0],origin[i][1],origin[i][2],
                                                       160-15+origin[i][3]);
    }

    m.onLoadStep(RaceCanvas.ERROR);

    sheet_width = reflectSheet.getWidth();

    for (int i = 0; i < STEER_FRAMES; i++) {
       int w=origin[STEER_FRAMES-i][1]-origin[STEER_FRAMES-i][0];
       // Mirrors the same lower 5 slices with the W-e rule used for ImMoto.
       for (int j = 0; j < start_array[i].length-6; j++) {
           mirror_start[j] = w-start_array[STEER_FRAMES-i][j+6];
           mirror_end[j]   = w-end_array[STEER_FRAMES-i][j+6];
       }
       ImMotoR[14-i] = new SpriteStrip(this,reflectSheet,mirror_end,mirror_start,
                                             159-origin[STEER_FRAMES-i+1][0],sheet_width-origin[i+1][1],
                                             origin[STEER_FRAMES-i][2],159-origin[STEER_FRAMES-i][3]);
    }

    // Builds the rival frames at a height of 25 pixels for middle distances and 18 for far ones.
    // 109/120 and 79/87 are the base columns of the unmirrored and mirrored halves in each scaled
    // sheet.
    buildScaledFrames(bikeSheet,start_array,end_array,origin,25,ImMotoSc1,
                          scaledSheet1,"/m3.png",109,120);
    m.onLoadStep(RaceCanvas.ERROR);
    buildScaledFrames(bikeSheet,start_array,end_array,origin,18,ImMotoSc2,
                          scaledSheet2,"/m4.png",79,87);
   loadSecondaryFrames(m);
}
 catch (IOException e) { RaceCanvas.ERROR=true; }
  }

/**
 * Scales each lean frame of the source outlines by px_width/height into 10 slices, then places
 * them over the pre-scaled image loaded from filename. Frame i goes to index 7-i and, for i above
 * 0, its mirror goes to 7+i.
 */
void buildScaledFrames(Image src,int[][] start,int[][] end,int[][] origin,int px_width,
                       SpriteStrip[] frames,Image dest,String filename,int x,int tx) {

         int height = src.getHeight();
         try { dest = Image.createImage(filename); } catch (IOException e) {RaceCanvas.ERROR=true;}
         for (int i = 0; i < STEER_FRAMES+1; i++) {
              // h_skip is the frame's visible height scaled to px_width, and px_width-h_skip
              // becomes its first row. w is the frame width scaled by the same ratio plus 1, and
              // it is used as the mirroring width below.
              int h_skip = (src.getHeight()-origin[i][2])*px_width/src.getHeight();
              int w = (origin[i][1]-origin[i][0])*h_skip/(src.getHeight()-origin[i][2])+1;
              int[] modified_start = new int[10];
              int[] modified_end = new int[10];
              for (int j = 0; j < 10; j++) {
                 // Each output slice samples one source slice. For example, with a 50-pixel source
                 // and px_width 25, slice j reads source slice 2j, an edge of 8 becomes 8*25/50+1
                 // = 5, and indices past the row's end are clamped to its last entry.
                 int index = j*height/px_width;
                 if (index >= start[i].length) { index = start[i].length-1; }
                 modified_start[j] = start[i][index]*px_width/height+1;
                 modified_end[j] = end[i][index]*px_width/height+1;
              }
              frames[STEER_FRAMES-i] = new SpriteStrip(this,dest,modified_start,modified_end,
                                                       x+origin[i][0]*px_width/height,origin[i][1]*px_width/height,
                                                       px_width-h_skip,x+origin[i][3]*px_width/height);
              // The upright frame is symmetric in index, so only leaning frames get a mirrored
              // copy.
              if (i != 0) {
                 for (int j = 0; j < 10; j++) {
                     modified_start[j] = w-modified_start[j];
                     modified_end[j] = w-modified_end[j];
                 }
                 frames[STEER_FRAMES+i] = new SpriteStrip(this,dest,modified_end,modified_start,
                                                tx-origin[i+1][0]*px_width/height,origin[i][1]*px_width/height,
                                                px_width-h_skip,tx-origin[i][3]*px_width/height);
              }
         }
    }



    /**
     * Draws one frame of the crash and counts RaceCanvas.race.penaltyState down by one per call.
     * At 20 and 19 it shows the first fall frame, raised by 0 then 1 pixel; at 18 the second
     * frame; below 18 the lying frame. The parity of the counter shifts the sprite by 0 or 1 pixel
     * each frame.
     */
    public void drawFall(Graphics g) {
       int effective_height = RaceCanvas.race.penaltyState%2;
       if (RaceCanvas.race.penaltyState >= 19) {
           ImFall[0].draw(g,RaceCanvas.trackBaseY-(20-RaceCanvas.race.penaltyState),effective_height);
       }
       else if (RaceCanvas.race.penaltyState < 18) {
           ImFall[2].draw(g,RaceCanvas.trackBaseY-effective_height);
       }
       else {
           ImFall[1].draw(g,RaceCanvas.trackBaseY-(18-RaceCanvas.race.penaltyState)*2,effective_height);
       }
       RaceCanvas.race.penaltyState--;
       // The fall ends when the counter runs out, or early once the bike has stopped and the
       // counter is below 13. Resetting animPhase to 6 makes the next drawBike call play the
       // start-up sequence.
       if (RaceCanvas.race.penaltyState <= 0 || (RaceCanvas.race.speed == 0 && RaceCanvas.race.penaltyState < 13)) {
            RaceCanvas.race.penaltyState = 0;
            RaceCanvas.race.resetSegment();
            animPhase = 6; // reset animation
       }
    }

    /**
     * offset is the steer position from -7 to 7 and picks ImMoto[7+offset]. While a fall is in
     * progress drawFall replaces everything else.
     */
    public void drawBike(Graphics g,int offset) {
          if (RaceCanvas.race.penaltyState != 0) {
              drawFall(g);
              return;
          }
          int i = STEER_FRAMES+offset;
          int y = RaceCanvas.trackBaseY;
          if (RaceCanvas.race.gearChanged && RaceCanvas.race.gear > 1) { y -= 1; }
          // In the riding branch the phase toggles 0/1. Below speed 32 it is set to 10, so the
          // next call switches to the start-up countdown.
          if (animPhase < 2) {

             animPhase++;
             animPhase %= 2;

             if (RaceCanvas.race.speed < 32) { animPhase = 10; }

             // Phase 0 draws the whole frame from the main sheet. Phase 1 draws only the top 6
             // slices (5 for the gear-above-4 upright pose) and takes the lower part from the
             // reflection sheet.
             if (animPhase == 0) {
                 if (i == STEER_FRAMES && RaceCanvas.race.gear > 4) {
                             ImMoto0[4].draw(g,y);
                 }
                 else {
                    ImMoto[i].draw(g,y);
                 }
             }
             else {
                 if (i == STEER_FRAMES && RaceCanvas.race.gear > 4) {
                       ImMoto0[4].draw(g,y,0,5);
                       ImMotoR[STEER_FRAMES].draw(g,y,1);
                       // This early return skips the spray for the upright high-gear pose.
                       return;
                 }
                 else {
                       ImMoto[i].draw(g,y,0,6);
                       ImMotoR[i].draw(g,y);
                 }
             }
             // While RaceCanvas.race.collided holds, sprayFrame cycles 0,1,2,3 and frame 3 reuses
             // strip 1, giving the sequence 0,1,2,1. The strip is shifted by the negated steer
             // offset.
             if (RaceCanvas.race.collided) {
                sprayFrame++;
                sprayFrame %= 4;
                if (sprayFrame == 3) { ImSpr[1].draw(g,RaceCanvas.trackBaseY,-offset); }
                else { ImSpr[sprayFrame].draw(g,RaceCanvas.trackBaseY,-offset); }
             }

           }
           else {
               // Phases 10 to 7 always count down, drawing idle frame 1 for 10, 9, 8 and frame 0
               // for 7. Phases 6 to 2 count down only above speed 32, drawing frame 0 for 6 and 5
               // and frame 1 for 4 to 2. Reaching 1 hands over to the riding branch.
               if (animPhase <= 6) {
                  if (animPhase > 4) { ImMoto0[0].draw(g,y); }
                  else { ImMoto0[1].draw(g,y); }
                  if (RaceCanvas.race.speed > 32) { animPhase--; }
               }
               else {
                   if (animPhase >= 8) { ImMoto0[1].draw(g,y); }
                   else { ImMoto0[0].draw(g,y); }
                   animPhase--;
               }
           }
    }

    /**
     * Alternates idle frames 2 and 3 through the same animPhase. After this call the phase is 0 or
     * 1, so a following drawBike call goes straight to the riding branch.
     */
    public void drawIdle(Graphics g) {

      int y = RaceCanvas.trackBaseY;
         animPhase++;
         animPhase %= 2;
      if (animPhase == 0) {
          ImMoto0[2].draw(g,y);
      }
      else {
          ImMoto0[3].draw(g,y);
      }
    }

    /**
     * Draws a rival only when its distance ahead of the player is between 0 and
     * RaceCanvas.maxSpriteDistance. horiz from TrackData.indexAt serves both as the row lift above
     * the track base and as the index into the current track's width and right-edge tables.
     */
    public void drawRacer(Graphics g,RacerState r) {
          if (r.distance < 0 || r.distance > RaceCanvas.maxSpriteDistance) { return; }
          int y = RaceCanvas.trackBaseY+3;
          int horiz = TrackData.indexAt(r.distance);
          // The rival's lateral offset is scaled by the track width at that row. cam_offset
          // subtracts 48 because SpriteStrip places each frame's reference column at x = 48.
          int sprite_x    = (RaceCanvas.current.trackWidths[horiz]*r.sideOffset >> 6)/(165);
          int outLineRight = RaceCanvas.current.Right[horiz]-((RaceCanvas.current.trackWidths[horiz]) >> 7);
          int cam_offset = outLineRight-48;
          // Clamps the sprite so its base row never goes below the bottom of the screen.
          if (y-horiz > RaceCanvas.screenHeight) { y=RaceCanvas.screenHeight+horiz; }
          // Full-size frames are used under distance 10, 25-pixel frames under 90, and 18-pixel
          // frames beyond. The rival's lane picks the lean frame.
          if (r.distance < 10) {
                 ImMoto[STEER_FRAMES+r.lane].draw(
                                                g,y-horiz,
                                                sprite_x+cam_offset
                                               );
          }
          else if (r.distance < 90) {
                ImMotoSc1[STEER_FRAMES+r.lane].draw(
                                                g,y-horiz,
                                                sprite_x+cam_offset
                                               );
          }
          else {
                ImMotoSc2[STEER_FRAMES+r.lane].draw(
                                                g,y-horiz,
                                                sprite_x+cam_offset
                                              );
          }

    }

    /**
     * Flips image horizontally into imageMirrored, which must be mutable for getGraphics. For each
     * column x, a one-pixel clip and the draw position -W+2x+1 put source column W-1-x at x.
     */
    public static void mirrorImage(Image image,Image imageMirrored)
    {
        int widthSrc = image.getWidth();
        Graphics g = imageMirrored.getGraphics();
        int heightSrc = image.getHeight();
        for (int x = 0 ; x < widthSrc ; x++)
            {
                g.setClip( x,0,1,heightSrc);
                g.drawImage(image, -widthSrc+x*2+1, 0,Graphics.TOP| Graphics.LEFT);
            }
    }
    /**
     * Nearest-neighbour scale to newHeight with the width kept in proportion. Each destination
     * pixel is copied through a 1x1 buffer image. For example, a 40x20 source at newHeight 10
     * gives a width of 20, and destination (3,4) takes source pixel (6,8).
     */
    public static void scaleImage(Image image,Image imageScale,int newHeight)
    {
        int widthSrc = image.getWidth();
        int heightSrc = image.getHeight();
        int widthDest = widthSrc*newHeight/heightSrc;
        int xd=0,yd=0;
        Image srcImage = Image.createImage(1, 1);
        Graphics srcGraphics = srcImage.getGraphics();
        Graphics dscGraphics = imageScale.getGraphics();
        for (int x = 0 ; x < widthDest ; x++)
            {
                for (int y = 0 ; y < newHeight ; y++)
                    {
                        xd = -(x*widthSrc/widthDest);
                        yd = - (y*heightSrc/newHeight);

                        srcGraphics.drawImage(image, xd,yd, Graphics.TOP| Graphics.LEFT);
                        dscGraphics.drawImage(srcImage, x,y, Graphics.TOP| Graphics.LEFT);
                    }
            }
    }
}
