/*
 * Options canvas that lists three settings rows followed by four centred entries, with
 * selectedIndex running over all seven. The settings' shown values are read from GameData in the
 * constructor and written back by applySettings. Key presses go first to dispatchCommand; then up
 * and down move the highlight and swap the first soft-key slot between the two given
 * CommandButtons where the settings rows meet the entries.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends MenuScreen
{

    private static final String[] items =
    {
        "Acceler.", "Brakes", "Diffic."
    };
    
    private static final String[] items2 =
    {
         "High Scores", "Credits", "Load Game", "About"
    };
    
    private static final String[][] values =
    {
        { "Auto", "Manual" }, { "Auto", "Manual" }, { "Easy", "Medium", "Hard" }
    };

    private int[] selectedValues;
    private CommandButton previousButton;
    private CommandButton nextButton;




    public OptionsScreen(CommandButton emptyCommand, CommandButton selectCommand)
    {
        super("Options", 1);
        selectedValues = new int[items.length];

        GameData rd = GameData.getInstance();

        selectedValues[0] = rd.autoAccelerate ? 0 : 1;
        selectedValues[1] = rd.autoBrake ? 0 : 1;
        selectedValues[2] = GameData.difficulty;
        previousButton = emptyCommand;
        nextButton = selectCommand;
    }

    /**
     * Customized MenuScreen method.
     */
    protected final void keyPressed(int keyCode) {
        dispatchCommand(keyCode);
  
        // The last index is items.length + items2.length - 1 = 3 + 4 - 1 = 6, the last entry of
        // items2.
        if ((isDownKey(keyCode)) && (selectedIndex < items.length + items2.length - 1)) {
            selectedIndex++;
            // Index 3 is the first entry below the settings, so stepping down from 2 to 3 puts
            // nextButton in the first slot, and stepping back up to 2 restores previousButton.
            if (selectedIndex == 3) {
                inCommand[0] = nextButton;
            }
            repaint();
        }

        if (isUpKey(keyCode) && (selectedIndex > 0)) {
            selectedIndex--;
            if (selectedIndex == 2) {
                inCommand[0] = previousButton;
            }
            repaint();
        }

        // Left/right on a setting shows the full-version notice
        if (selectedIndex < items.length &&
            (isLeftKey(keyCode) || isRightKey(keyCode))) {
            GameMidlet.display.setCurrent(new Alert(
                    GameMidlet.gameTitle, GameMidlet.fullVersionText, null, GameMidlet.alertType), this);

        }

    }

    
    protected final void paint(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, canvasWidth, 64);
        g.setColor(0, 0, 0);

        //----- SETTINGS MENU
        int y = 0;

        for (int i = 0; i < items.length; ++i) {

            String s = values[i][selectedValues[i]];
            int x = canvasWidth - GameMidlet.smallFont.stringWidth(s) - 4 - 2;

            if (i == selectedIndex) {

                // Bounces through the three frames: animFrame 0, 1 and 2 index directly, 3 maps to
                // 3 - 3 + 1 = 1, and 4 maps to 0.
                int frame = animFrame > GameMidlet.arrowImages.length - 1 ? GameMidlet.arrowImages.length - animFrame + 1 : animFrame;

                g.drawImage(GameMidlet.arrowImages[frame], x - 7 - 1, y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(GameMidlet.arrowImagesFlipped[frame], canvasWidth - 7 - 1, y, Graphics.TOP | Graphics.LEFT);
            }
            g.setFont(GameMidlet.smallFont);
            g.drawString(items[i], 2, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            y += GameMidlet.smallFont.getHeight();
        }

        for (int i = 0; i < items2.length; i++) {

            g.setFont(GameMidlet.smallFont);

            // Entries in items2 have selection indices offset by items.length, so entry 0 is
            // selected at index 3; the selected entry is drawn with drawBlock instead of as plain
            // centred text.
            if (i + items.length != selectedIndex) {
                g.drawString(items2[i], (canvasWidth - g.getFont().stringWidth(items2[i])) / 2, y, Graphics.TOP | Graphics.LEFT);
            } else {
                String[] e = new String[1];
                e[0] = items2[i];
                drawBlock(g, e, y);
            }
            y += GameMidlet.smallFont.getHeight();
        }

        for (int i = 0; i < 2; ++i) {
            if (setCommand[i]) {
                inCommand[i].drawButton(g);
            }

        }
    }

  

    /**
     * Value index 0 means Auto, so autoAccelerate and autoBrake become true only when their row
     * holds 0.
     */
    void applySettings() {

        GameData rd = GameData.getInstance();

        rd.autoAccelerate = selectedValues[0] == 0;
        rd.autoBrake = selectedValues[1] == 0;
        GameData.difficulty = selectedValues[2];
  
    }

}
