/*
 * Draws one sprite frame from a shared sheet as a stack of 3-pixel-high slices. Each slice is
 * clipped to its own horizontal extent, so only the outline shows. The constructor turns per-slice
 * start and end edges into a start plus a width and works out the placement. The draw overloads
 * then repeat one clipped drawImage per slice, optionally shifted or cut short.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteStrip {

   Image sheet;

   int sheetHeight;
   int[] sliceStart;
   int[] w;
   int x;
   int count;
   int dx;
   int drawX;
   int dy;
   private final BikeRenderer owner;

   /*
   the sprite is drawn in slices 3 pixels high;
   start and end give the horizontal extent of each slice
   */

   SpriteStrip(BikeRenderer owner, Image sheet, int[] start, int[] end, int center_x,int bitmapStartY,int bitmapEndY,int base_x) {
      this.owner = owner;
      this.sheet = sheet;
      // drawX simplifies to 48-base_x, so sheet column base_x lands on screen column 48. Slice
      // clips start at 48-dx+start, which keeps slice edges measured from center_x.
      dx = base_x-center_x;
      // For now this holds the number of rows from bitmapEndY to the bottom, used to count slices,
      // before it is reset to the full sheet height.
      this.sheetHeight = sheet.getHeight()-bitmapEndY;

      x = 48-(base_x-center_x);
      drawX = -center_x+x;

      dy = bitmapEndY;

      sliceStart    = new int[start.length];
      System.arraycopy(start,0,sliceStart,0,start.length);

      // Rounds the slice count up. For example, 26 rows give 8 full slices plus one partial, so
      // count ends at 9 and start and end need at least 9 entries.
      count = sheetHeight/3;
      if (sheetHeight > count*3) {
         w = new int[count+1];
      }
      else {
         w = new int[count];
      }

      for (int i = 0; i < count; i++) {
         w[i] = end[i] - start[i];
      }

      if (sheetHeight > count*3) {
         w[count] = end[count] - start[count];
         count++;
      }

      sheetHeight = sheet.getHeight();

 }

/**
 * Draws this animation.
 *
 * @param   g    Graphics context on which to draw the image strip
 */
 public void draw(Graphics g,int y) {
  // The sheet is drawn with its bottom at y. Slice i clips rows dy+3i to dy+3i+2, and the loop
  // redraws the whole sheet once per slice.
  int drawY = -sheetHeight;

  for (int i = 0; i < count; i++) {
     g.setClip(48-dx+sliceStart[i],y+drawY+dy,w[i],3);
     g.drawImage(sheet, drawX, y-sheetHeight, Graphics.TOP | Graphics.LEFT);
     drawY += 3;
  }

  }
  /**
   * offset shifts both the clip and the sheet horizontally by the same amount.
   */
  public void draw(Graphics g,int y,int offset){
      int drawY = -sheetHeight;

      for (int i = 0; i < count; i++) {
         g.setClip(48-dx+sliceStart[i]+offset,y+drawY+dy,w[i],3);
         g.drawImage(sheet, drawX+offset, y-sheetHeight, Graphics.TOP | Graphics.LEFT);
         drawY += 3;
      }
  }
  /**
   * slices draws only the first slices rows of strips, which drawBike uses to combine the top of
   * one frame with the bottom of another; it must not exceed count.
   */
  public void draw(Graphics g,int y,int offset,int slices){
      int drawY = -sheetHeight;

      for (int i = 0; i < slices; i++) {
         g.setClip(48-dx+sliceStart[i]+offset,y+drawY+dy,w[i],3);
         g.drawImage(sheet, drawX+offset, y-sheetHeight, Graphics.TOP | Graphics.LEFT);
         drawY += 3;
      }
  }

}
