/*
 * Lists the five item labels through MenuScreen and passes their count and the title to its
 * constructor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Main menu: the three modes (GameData.gameMode 0..2), Options and Help
final class MainMenu extends MenuScreen {

    private static final String[] items = { "Quick Race", "Practice", "Championship", "Options", "Help" };

    protected final void paint(Graphics g) {
        super.paint(g);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Rows are spaced by the medium font's height, although they are drawn in the small
        // monospace font set just before.
        drawSelectableList(g, items, GameMidlet.mediumFont.getHeight());
    }

    public
    MainMenu() {
        super("Main Menu", items.length);
    }

}
