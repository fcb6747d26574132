/*
 * Walks the screens outside the race by pressing keys and sending commands through Phone, and
 * asserts after each step which Displayable is current. It covers start-up to the title, title to
 * menu to track select and back, the end screen, help, the options alerts and About, and the save
 * made on leaving options. The label and pixels helpers redraw a soft-key label with the given
 * font and compare its pixels with the game's prebuilt images.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

// The screen flow outside the race, through the game's keys and commands
public class ScreensTest {

    @Test
    public void loadingAndSplashEndOnTheTitleScreen() {
        Phone.start(); // waits until the title screen shows
        assertEquals(2, GameMidlet.gameStage);
        assertNotNull(GameData.getInstance());

        // the soft keys' labels are drawn in their small font
        Font font = Phone.midlet.selectButton.font;
        // SELECT, right-aligned at x 36 with no extra margin, must match selectButton's image
        // pixel for pixel; HELP, left-aligned at x 0 in an image 2 pixels taller, must match the
        // race's helpLabel.
        assertArrayEquals(pixels(label(font, "SELECT", 0, 36, Graphics.RIGHT)), pixels(Phone.midlet.selectButton.image));
        RaceCanvas race = GameMidlet.gameCanvas(Phone.midlet);
        assertArrayEquals(pixels(label(font, "HELP", 2, 0, Graphics.LEFT)), pixels(race.helpLabel));
    }

    static Image label(Font font, String text, int margin, int x, int anchor) {
        // The image is 36 pixels wide and the font height plus the margin tall; the text is drawn
        // one pixel below its top, at x, with the given horizontal anchor.
        Image label = Image.createImage(36, font.getHeight() + margin);
        Graphics g = label.getGraphics();
        g.setFont(font);
        g.drawString(text, x, 1, Graphics.TOP | anchor);
        return label;
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // Reads the whole image row by row into one ARGB array, with a scan length equal to its
        // width.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void titleToMenuToTrackSelectAndBack() {
        GameMidlet m = Phone.start();
        Phone.show(GameMidlet.titleScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(GameMidlet.mainMenu(m), Phone.current());
        Phone.choose(1);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameData.getInstance().gameMode);
        assertSame(GameMidlet.trackSelectScreen(), Phone.current());
        // LEFT on track select brings up an Alert, so Phone.show puts track select back before its
        // left soft key leads to the main menu.
        Phone.press(Phone.LEFT);
        assertSame(Alert.class, Phone.current().getClass());
        Phone.show(GameMidlet.trackSelectScreen());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(GameMidlet.mainMenu(m), Phone.current());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(GameMidlet.titleScreen, Phone.current());
    }

    @Test
    public void exitOnTheTitleShowsTheEndOfDemo() {
        GameMidlet m = Phone.start();
        Phone.show(GameMidlet.titleScreen);
        // The title's left soft key is not SELECT, so the listener shows the end screen.
        Phone.press(Phone.LEFT_SOFT);
        assertSame(GameMidlet.endScreen(m), Phone.current());
    }

    @Test
    public void helpFromTheMainMenuReturnsToIt() {
        GameMidlet m = Phone.start();
        Phone.toMainMenu();
        // Item 4 is Help; its BACK returns to the main menu that showHelp remembered.
        Phone.choose(4);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(GameMidlet.helpScreen(m), Phone.current());
        Phone.command(GameMidlet.backCommand(m));
        assertSame(GameMidlet.mainMenu(m), Phone.current());
    }

    @Test
    public void optionsOpenAboutAndShowTheNoticeOnLockedItems() {
        GameMidlet m = Phone.start();
        Phone.toMainMenu();
        Phone.choose(3);
        Phone.press(Phone.RIGHT_SOFT);
        OptionsScreen options = GameMidlet.optionsScreen(m);
        assertSame(options, Phone.current());
        Phone.choose(0);
        // RIGHT on the first option brings up an alert.
        Phone.press(Phone.RIGHT);
        assertSame(Alert.class, Phone.current().getClass());
        Phone.show(options);
        // Six DOWNs from item 0 reach item 6, About; UP from there is item 5, whose SELECT shows
        // the full-version alert.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(GameMidlet.aboutScreen(m), Phone.current());
        Phone.command(GameMidlet.backCommand(m));
        assertSame(options, Phone.current());
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Alert.class, Phone.current().getClass());
        Phone.show(options);
        // The left soft key leaves options, applies and saves the settings, and shows the main
        // menu if the save succeeds.
        Phone.press(Phone.LEFT_SOFT);
        assertSame(GameMidlet.mainMenu(m), Phone.current());
    }

    @Test
    public void leavingOptionsSavesTheConfigurationForTheNextStart() {
        GameMidlet m = Phone.start();
        Phone.toMainMenu();
        // The best time is changed in memory only; a newly built GameData reading 12340 shows that
        // leaving options wrote it out.
        GameData.getInstance().trackBestTime[0] = 12340;
        Phone.choose(3);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertSame(GameMidlet.mainMenu(m), Phone.current());
        GameData read = new GameData();
        assertEquals(12340, read.trackBestTime[0]);
        assertEquals(GameData.getInstance().autoAccelerate, read.autoAccelerate);
    }
}
