/*
 * Shows a "Paused" menu with Continue, Restart and Exit; the item count given to MenuScreen comes
 * from the same array that paint draws.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PauseMenu extends MenuScreen {

    private static final String[] items = { "Continue", "Restart", "Exit" };

    protected final void paint(Graphics g) {
        super.paint(g);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawSelectableList(g, items, GameMidlet.mediumFont.getHeight());
    }

    public
    PauseMenu() {
        super("Paused", items.length);
    }

}
