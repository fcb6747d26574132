/*
 * Draws the race heads-up display from RaceCanvas.race each frame: the panel backdrop, position
 * digit, lap time, lap digit, gear indicator and speed. The constructor cuts ten digit tiles from
 * one strip and builds the three gear indicator pieces from one source image. drawGearValue
 * repaints only the tile holding the gear number, and drawHud calls it only when race.gearChanged
 * is set. drawCountdown is a separate overlay that takes a step number from the caller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Basic HUD - displays lap time, speedometer, laps and gear
class Hud {

    // Digit images 0-9
    Image[] DigitImage;
    // True when there are no opponents; blanks the position display
    boolean blankDigits;
    Image[] gears; // Parts of the gear indicator
    Image infoImage; // Source image for the gear indicator

    Hud() {
        DigitImage = new Image[10];
        gears = new Image[3];
        System.gc();
        try {Image digitImage = Image.createImage("/digit.png");
            for (int i = 0; i < 10; i++) {
                DigitImage[i] = Image.createImage(4, 7);
                // Each tile is a 4x7 window; shifting the strip by -i*4 puts digit i at the
                // origin, so digit 3 comes from x = 12..15.
                DigitImage[i].getGraphics().drawImage(digitImage, - i * 4, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The panel image loads in the same try block as the digits, so a digit load failure
            // leaves panelImage unset.
            panelImage = Image.createImage("/game_panel.png");
        } catch (IOException e) {
            RaceCanvas.ERROR = true;
        }
        try {
            infoImage = Image.createImage("/gear_info6.png");
        } catch (IOException e) {
            RaceCanvas.ERROR = true;
        }
        gears[0] = Image.createImage(11, 3);
        gears[1] = Image.createImage(24, 3);
        gears[2] = Image.createImage(26, 15);
        
        // The first two gear pieces are fixed windows of infoImage, copied once; only gears[2] is
        // redrawn later.
        gears[0].getGraphics().drawImage(infoImage, -5, 0, Graphics.TOP | Graphics.LEFT);
        gears[1].getGraphics().drawImage(infoImage, -2, -3, Graphics.TOP | Graphics.LEFT);
        drawGearValue(0);
    }

    Image panelImage;
    public void drawHud(Graphics g) {
        g.drawImage(panelImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (blankDigits) {
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(0, 0, 21, 7);
        } else {
            // racePosition counts the opponents ahead, so with none ahead this shows 1.
            g.drawImage(DigitImage[RaceCanvas.race.racePosition + 1], 5, 0, Graphics.TOP | Graphics.LEFT);
        }
        // The digits are t/600, (t/100)%6, (t/10)%10 and t%10; for example, t = 1234 shows
        // 2,0,3,4, a minutes:seconds.tenths layout.
        int t = (int)RaceCanvas.race.lapTime / 100;
        // Early in each lap after the first, the previous lap's time is shown in place of the
        // running one.
        if (RaceCanvas.race.lapTime < 5000 && RaceCanvas.race.lapsAnnounced > 0)
            t = (int)RaceCanvas.race.lastLapTime / 100;
        g.drawImage(DigitImage[(t / 600) % 10], 73, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(DigitImage[(t / 100) % 6], 80, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(DigitImage[(t / 10) % 10], 85, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(DigitImage[t % 10], 92, 0, Graphics.LEFT | Graphics.TOP);
        // Clamping to 0..1 means the lap digit only ever shows 0 or 1.
        int d = RaceCanvas.race.lapsAnnounced + 1;
        if (d < 0) d = 0;
        if (d > 1) d = 1;
        g.drawImage(DigitImage[d], 35, 0, Graphics.TOP | Graphics.LEFT);
        
        if (RaceCanvas.race.gearChanged) drawGearValue(RaceCanvas.race.gear);
        // The three gear pieces are stacked upward from 15 pixels above the bottom.
        g.drawImage(gears[0], 76, RaceCanvas.screenHeight - 15 - 6, Graphics.LEFT | Graphics.TOP);
        g.drawImage(gears[1], 73, RaceCanvas.screenHeight - 15 - 3, Graphics.LEFT | Graphics.TOP);
        g.drawImage(gears[2], 71, RaceCanvas.screenHeight - 15, Graphics.LEFT | Graphics.TOP);

        // Speed digits
        d = RaceCanvas.race.speed >> 4;
        // d = speed/16 indexes the digit array directly, so it must stay below 1000 for d/100 to
        // be a valid index.
        g.drawImage(DigitImage[d / 100], 82, RaceCanvas.screenHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(DigitImage[(d / 10) % 10], 87, RaceCanvas.screenHeight - 8, Graphics.LEFT | Graphics.TOP);
        g.drawImage(DigitImage[d % 10], 92, RaceCanvas.screenHeight - 8, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * n below 0 draws nothing, n of 0..2 shows 3, 2 or 1, and anything higher shows "Go!";
     * RaceCanvas passes 4 - countdown, so countdown 5 shows nothing and countdown 1 shows "Go!".
     */
    public void drawCountdown(Graphics g, int n) {
        if (n < 0) return;
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(255, 255, 255);
        // The box is the font height plus 4 and is centred on x = 48, the middle of a 96-pixel
        // width.
        int h = g.getFont().getHeight() + 4;
        if (n < 3) {
            int w = g.getFont().stringWidth(Long.toString(3 - n)) + 4;
            g.fillRect(48 - w/2, 12, w, h);
            g.setColor(0, 0, 0);
            g.drawRect(48 - w/2, 12, w, h);
            g.drawString(Long.toString(3 - n), 48 - w/2 + 3, 15, Graphics.TOP | Graphics.LEFT);
        } else {
            int w = g.getFont().stringWidth("Go!") + 4;
            g.fillRect(48 - w/2, 12, w, h);
            g.setColor(0, 0, 0);
            g.drawRect(48 - w/2, 12, w, h);
            g.drawString("Go!", 48 - w/2 + 3, 15, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void showLap(int n) {
    }

    public void setLapCount(int n) {
    }

    public void setPosition(int n) {
    }

    /**
     * The tile is first overpainted from infoImage, shifted 6 pixels up, so the previous number is
     * covered before the new one is drawn.
     */
    protected void drawGearValue(int v) {
        Graphics g = gears[2].getGraphics();
        g.drawImage(infoImage, 0, -6, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0, 0, 0);
        g.drawString(Long.toString(v), 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    protected void setBestTime(long time) {
    }

}
