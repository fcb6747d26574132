/*
 * Keeps the highlighted track in GameData.lastRace: keyPressed copies selectedIndex there after
 * each key, the constructor starts from it, and showNotify resets it to 0 when it is above 2. In
 * gameMode 2, keys reach only dispatchCommand, and paint forces selectedIndex back to lastRace and
 * draws the track name lines as plain centred text instead of using drawBlock. Below the name,
 * paint lays out three columns of labels and values just above the soft-key row.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Track selection screen for the single player mode. Shows the selected
 * track's name, number of laps, length and best time. Left/right keys show
 * the full-version notice.
 */

public class TrackSelectScreen extends MenuScreen
{
  

    private final Image[] trackIcons = new Image[1];

    private static final String[] labels =
    {
        "Laps", "Length", "Best"
    };

    /**
     * Customized MenuScreen method.
     */
    protected final void keyPressed(int keyCode) {
        dispatchCommand(keyCode);
        if (GameData.getInstance().gameMode == 2) {
            return;
        }

        if (isLeftKey(keyCode) || isRightKey(keyCode))
        {
            GameMidlet.display.setCurrent(new Alert(
                    GameMidlet.gameTitle, GameMidlet.fullVersionText, null, GameMidlet.alertType ), this);
        }

        GameData.getInstance().lastRace = selectedIndex;

    }

    /**
     * Customized MenuScreen method.
     */
    protected final void paint(Graphics g)
    {
        super.paint(g);
        int offset = GameMidlet.smallFont.getHeight() + 2;
        GameData rd = GameData.getInstance();      
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        String[] e = GameData.raceNames[selectedIndex];

        if (rd.gameMode != 2) {
            drawBlock(g, e, offset);
        }
        else  {
            selectedIndex = GameData.getInstance().lastRace;
            e = GameData.raceNames[selectedIndex];
            for (int i = 0; i < e.length; i++)
            {
                g.drawString(e[i], (canvasWidth - g.getFont().stringWidth(e[i])) / 2, offset + i * g.getFont().getHeight(),
                    Graphics.TOP | Graphics.LEFT);

            } 
        }

        // Places the label row two text lines plus 2 pixels above the button image: with the
        // button and the small font both 10 pixels tall, lh = 64 - 10 - 2 - 20 = 32, and the
        // values sit at 42 and end at 52.
        int lh = 64 - inCommand[0].image.getHeight() - 2 - GameMidlet.smallFont.getHeight() * 2;
        // Splits the width evenly, for example 96 / 3 = 32 pixels per column; each label and value
        // is centred in its column and then nudged by stringOffsetsX.
        int columnWidth = canvasWidth / labels.length;
        int[] stringOffsetsX =
        {
            -4, -5, -1
        };

        for (int i = 0; i < labels.length; i++) {
            g.drawString(labels[i], (columnWidth - GameMidlet.smallFont.stringWidth(labels[i])) / 2 + i * columnWidth + stringOffsetsX[i],
                lh, Graphics.TOP | Graphics.LEFT);

        }

        int dataY = lh + GameMidlet.smallFont.getHeight();

        //----- DRAWING INFO ABOUT LAPS, LENGTH, SCORE
        for (int i = 0; i < labels.length; i++)
        {
            String s = "";

            switch (i)
            {
                case 0:

                    // Amount of laps:
                    if (rd.gameMode == 1) {
                        // gameMode 1 shows a fixed lap count instead of the track's raceLaps
                        // entry.
                        s = "9";
                    } else {
                        s = Integer.toString(GameData.raceLaps[selectedIndex]);
                    }
                    break;

                case 1:

                    // Track length:
                    s = GameData.raceLengths[selectedIndex] + "m";
                    break;

                case 2:

                    // Best time:
                    s = GameData.formatTime(rd.trackBestTime[selectedIndex]);
                    break;
            }

            g.drawString(s, (columnWidth - GameMidlet.smallFont.stringWidth(s)) / 2 + i * columnWidth + stringOffsetsX[i],
                dataY, Graphics.TOP | Graphics.LEFT);
        }

    }

    public void showNotify() {

        GameData rd = GameData.getInstance();

        // Any lastRace above 2 is reset to 0 before the screen is shown, keeping the stored track
        // among the first three.
        if (rd.lastRace > 2) {
            rd.lastRace = 0;
        }

        super.showNotify();
    }

    public TrackSelectScreen()
    {
        super("Select Track", 1);
        selectedIndex = GameData.getInstance().lastRace;

        //----- LOADING TRACK MAPS
        for (int i = 0; i < trackIcons.length ; i++)
        {
            try
            {
                // Loads /track0.png for the single slot; a failed load leaves that slot null.
                trackIcons[i] = Image.createImage("/track" + i + ".png");
            }catch (Exception e) { }
        }
    }
}
