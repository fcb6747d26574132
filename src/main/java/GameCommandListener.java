/*
 * Routes every soft-key command to the next screen by comparing the displayable it came from with
 * the screens GameMidlet exposes, one branch per screen, with a final branch that sends any other
 * screen to the main menu. SELECT is told apart from the other command by identity with
 * GameMidlet.selectCommand, and on most screens anything else goes back. The help screen is shared
 * by the main menu and the race, so showHelp records the screen that opened it in helpReturn, and
 * the help branch returns there. Races start through startRace, which resets the race and its loop
 * before the canvas shows.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// Command listener of the whole game: leads from each screen to the next
final class GameCommandListener implements CommandListener {

    private final GameMidlet midlet;
    private Displayable helpReturn; // where the help screen's BACK leads

    GameCommandListener(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void commandAction(Command c, Displayable d) {
        GameMidlet m = midlet;
        Display display = GameMidlet.display;
        boolean select = c == GameMidlet.selectCommand(m);
        RaceCanvas race = GameMidlet.gameCanvas(m);

        // A command with an empty label is ignored before any screen is matched, so a soft key
        // whose command has no text does nothing.
        if (c.getLabel().length() == 0) {
            return;
        }
        // A command on the loading, end or message screen quits: destroyApp(true) runs first, then
        // notifyDestroyed tells the platform the MIDlet has ended.
        if (d == GameMidlet.loadingScreen(m) || d == GameMidlet.endScreen(m) || d == GameMidlet.messageScreen(m)) {
            m.destroyApp(true);
            m.notifyDestroyed();
        } else if (d == GameMidlet.titleScreen) {
            // On the title screen, SELECT opens the main menu and the other soft key shows the end
            // screen, where a further command quits through the first branch.
            display.setCurrent(select ? GameMidlet.mainMenu(m) : GameMidlet.endScreen(m));
        } else if (d == GameMidlet.mainMenu(m)) {
            int item = GameMidlet.mainMenu(m).getSelectedIndex();
            if (!select) {
                display.setCurrent(GameMidlet.titleScreen);
            } else if (item < 3) {
                GameMidlet.gameData(m).gameMode = item;
                display.setCurrent(GameMidlet.trackSelectScreen());
            } else if (item == 3) {
                display.setCurrent(GameMidlet.optionsScreen(m));
            } else {
                // Any item past 3 (Help is item 4) opens help, which later returns to this menu.
                showHelp(m, d);
            }
        } else if (d == GameMidlet.trackSelectScreen()) {
            if (select) {
                startRace(race);
            } else {
                display.setCurrent(GameMidlet.mainMenu(m));
            }
        } else if (d == race) {
            // On the race canvas only pauseCommand pauses; any other command, such as the HELP
            // soft key, opens help, which later returns to the race.
            if (c == GameMidlet.pauseCommand) {
                display.setCurrent(GameMidlet.raceMenu(m));
            } else {
                showHelp(m, d);
            }
        } else if (d == GameMidlet.raceMenu(m)) {
            int item = GameMidlet.raceMenu(m).getSelectedIndex();
            // Back, or item 0 (Continue), shows the race again; item 1 restarts it, and any later
            // item (Exit) leads to the main menu.
            if (!select || item == 0) {
                display.setCurrent(race);
            } else if (item == 1) {
                startRace(race);
            } else {
                display.setCurrent(GameMidlet.mainMenu(m));
            }
        } else if (d == GameMidlet.helpScreen(m)) {
            display.setCurrent(helpReturn);
        } else if (d == GameMidlet.optionsScreen(m)) {
            OptionsScreen options = GameMidlet.optionsScreen(m);
            if (select) {
                // Only item 6 opens About; SELECT on any other item shows an alert with
                // fullVersionText, and once it is dismissed the options screen shows again.
                if (options.getSelectedIndex() == 6) {
                    display.setCurrent(GameMidlet.aboutScreen(m));
                } else {
                    display.setCurrent(new Alert(GameMidlet.gameTitle, GameMidlet.fullVersionText, null, GameMidlet.alertType), options);
                }
            } else {
                // Settings are applied before GameData is saved; if save returns false, the error
                // screen shows instead, and its command then reaches the main menu through the
                // last branch.
                options.applySettings();
                display.setCurrent(GameMidlet.gameData(m).save() ? GameMidlet.mainMenu(m) : GameMidlet.errorScreen(m));
            }
        } else if (d == GameMidlet.aboutScreen(m)) {
            display.setCurrent(GameMidlet.optionsScreen(m));
        } else {
            // ranking, "Race Over" and the save error screen
            display.setCurrent(GameMidlet.mainMenu(m));
        }
    }

    /**
     * Storing the source before switching lets the help branch return to whichever screen opened
     * help, the main menu or the race.
     */
    private void showHelp(GameMidlet m, Displayable from) {
        helpReturn = from;
        GameMidlet.display.setCurrent(GameMidlet.helpScreen(m));
    }

    // In this order: showNotify restarts a stopped loop, and two loops must not run
    private void startRace(RaceCanvas race) {
        race.startRace();
        race.startGameLoop();
        GameMidlet.display.setCurrent(race);
    }
}
