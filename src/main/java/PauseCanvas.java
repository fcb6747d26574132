/*
 * Paints a white 96x64 screen with the centred title and both soft-key buttons. It turns soft-key
 * presses into commandAction calls on its listener, with this canvas as the source.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

// Title screen shown after the splash: the game's title and two soft keys
final class PauseCanvas extends Canvas {

    private final CommandListener listener;
    private final CommandButton leftButton;
    private final CommandButton rightButton;

    PauseCanvas(CommandListener listener, CommandButton leftButton, CommandButton rightButton) {
        this.listener = listener;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 96, 64);
        g.setColor(0, 0, 0);
        g.setFont(GameMidlet.mediumFont);
        g.drawString(GameMidlet.gameTitle, 48, 20, Graphics.TOP | Graphics.HCENTER);
        leftButton.drawButton(g);
        rightButton.drawButton(g);
    }

    // Soft keys pass the buttons' commands on, as MenuScreen.dispatchCommand does
    protected void keyPressed(int keyCode) {
        // Codes -20 and -6 both count as the left soft key, and -21 and -7 as the right; the two
        // sets do not overlap, so one key code fires at most one command.
        if (keyCode == -20 || keyCode == -6) {
            listener.commandAction(leftButton.command, this);
        }
        if (keyCode == -21 || keyCode == -7) {
            listener.commandAction(rightButton.command, this);
        }
    }
}
