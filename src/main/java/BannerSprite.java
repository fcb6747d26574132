/*
 * Draws a roadside banner that stays ahead of the player and switches sides each time it is
 * passed. The constructor loads one source picture and builds three smaller copies with
 * BikeRenderer.scaleImage. refresh recomputes the distance from triggerPos and the race's track
 * position. Once the banner is behind, refresh compares the bike's lean with sideOffset to decide
 * whether to start a penalty, then moves triggerPos on. render sizes and places the banner from
 * RaceCanvas.current's edge tables. setPlacement must be called before refresh so that triggerPos
 * and sideOffset hold a starting value.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BannerSprite extends ScreenItem {

    /**
     * Index 0 holds the loaded picture and indices 1 to 3 hold ever smaller scaled copies; widths
     * and heights cache their sizes.
     */
    Image[] images;
    int[] widths;
    int[] heights;
    int triggerPos;

    BannerSprite(String source) {
        images = new Image[4];
        widths = new int[4];
        heights = new int[4];
        try {
            images[0] = Image.createImage(source);
            widths[0] = images[0].getWidth();
            heights[0] = images[0].getHeight();
            for (int i = 1; i < 4; i++) {
                // The target widths are 15, 10 and 5 pixels, and each height keeps the source
                // aspect ratio; for example, a 30x12 source gives 15x6 at i = 1.
                int profWidth = 20 - i * 5;
                int profHeight = heights[0] * profWidth / widths[0];
                images[i] = Image.createImage(profWidth, profHeight);
                BikeRenderer.scaleImage(images[0], images[i], profHeight);
                widths[i] = images[i].getWidth();
                heights[i] = images[i].getHeight();
            }
        } catch (IOException e) {
            // If loading fails, only the global error flag is set, and every slot in images stays
            // null.
            RaceCanvas.ERROR = true;
        }
    }

    // Once passed, the banner moves further down the track and switches
    // sides; passing close to it sets the penalty state
    void refresh() {
        distance = triggerPos - RaceCanvas.race.trackPosition;
        if (distance < 0) {
            // dy is the gap between the banner's side offset and the bike's lean; a left-side
            // banner penalises dy in (-10, 50), a right-side one dy in (-50, 10).
            final int dy = sideOffset - RaceCanvas.race.lean;
            if (sideOffset < 0) {
                // The penalty is set only while penaltyState is 0, so a penalty already running is
                // not restarted.
                if (dy < 50 && dy > -10 && RaceCanvas.race.penaltyState == 0)
                    RaceCanvas.race.penaltyState = 20;
            } else {
                if (dy < 10 && dy > -50 && RaceCanvas.race.penaltyState == 0)
                    RaceCanvas.race.penaltyState = 20;
            }
            // Example: a banner passed at 1000 with offset 92 comes back at 1250 with offset -92.
            triggerPos += 250;
            sideOffset = -sideOffset;
            // Once past the lap length, the banner jumps a further 500; for example, with a lap
            // length of 3000, 3100 becomes 3600.
            if (triggerPos > RaceCanvas.track.lapLength) triggerPos += 500;
        }
    }

    /**
     * position is a track position; the sign of h picks the side of the road (startRace passes 92,
     * the right side).
     */
    public void setPlacement(int position, int h) {
        triggerPos = position;
        sideOffset = h;
    }

    // Scaling and vertical transform - very crude implementation
    public void render(Graphics g) {
        int s, v, h;
        // The row index for the distance also serves as the vertical offset up from trackBaseY.
        int i = TrackData.indexAt(distance);

        // s is the box size in pixels; for example, row 0 (width 10560) gives 10560*35>>6/165 =
        // 35, and row 35 (width 1005) gives 3.
        s = (RaceCanvas.current.trackWidths[i] * 35 >> 6) / 165;
        // v is the road centre (left edge plus half the width, since >>6 gives the pixel width)
        // plus sideOffset scaled by the row; at row 0 an offset of 92 moves it 92 pixels.
        v = RaceCanvas.current.Left[i] + (RaceCanvas.current.trackWidths[i] >> 7) + (RaceCanvas.current.trackWidths[i] * sideOffset >> 6) / 165;
        g.setColor(255, 255, 255);
        // h picks the image by box size: s = 35 gives -1, clamped to 0 (the largest image); s = 20
        // gives 1; s = 10 gives 3; s = 3 gives 4, which draws a plain box.
        h = 4 - 10 * s / 65;
        if (h > 3) {
            // A positive offset draws the box to the right of v, a negative one to its left, so
            // the box stays outside the centre line.
            if (sideOffset > 0) {
                g.fillRect(v, RaceCanvas.trackBaseY - i - s , s, s);
                g.setColor(0, 0, 0);
                g.drawRect(v, RaceCanvas.trackBaseY - i - s, s, s);
            } else {
                g.fillRect(v - s, RaceCanvas.trackBaseY - i - s, s, s);
                g.setColor(0, 0, 0);
                g.drawRect(v - s, RaceCanvas.trackBaseY - i - s, s, s);
            }
            return;
        }
        if (h < 0) h = 0;
        if (sideOffset > 0) {
            g.fillRect(v, RaceCanvas.trackBaseY - i - s , s, s);
            // The image is centred in the box by half the leftover space on each axis.
            g.drawImage(images[h], v + (s - widths[h]) / 2, RaceCanvas.trackBaseY - i - s + (s - heights[h]) / 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawRect(v, RaceCanvas.trackBaseY - i - s, s, s);
        } else {
            g.fillRect(v - s, RaceCanvas.trackBaseY - i - s, s, s);
            // The box spans v-s to v, so v-(s-w)/2-w equals v-(s+w)/2, which centres the image.
            g.drawImage(images[h], v - (s - widths[h]) / 2 - widths[h], RaceCanvas.trackBaseY - i - s + (s - heights[h]) / 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            g.drawRect(v - s, RaceCanvas.trackBaseY - i - s, s, s);
        }
    }

}
