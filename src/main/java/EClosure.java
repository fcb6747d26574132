import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

// Command listener of the whole game: leads from each screen to the next
final class EClosure implements CommandListener {

    private final GameMidlet midlet;
    private Displayable helpReturn; // where the help screen's BACK leads

    EClosure(GameMidlet midlet) {
        this.midlet = midlet;
    }

    public void commandAction(Command c, Displayable d) {
        GameMidlet m = midlet;
        Display display = GameMidlet.display;
        boolean select = c == GameMidlet._access$000(m);
        RaceCanvas race = GameMidlet._access$1100(m);

        if (c.getLabel().length() == 0) {
            return;
        }
        if (d == GameMidlet._access$1400(m) || d == GameMidlet._access$1300(m) || d == GameMidlet._access$1500(m)) {
            m.destroyApp(true);
            m.notifyDestroyed();
        } else if (d == GameMidlet.pauseMenu) {
            display.setCurrent(select ? (Displayable) GameMidlet._access$200(m) : GameMidlet._access$1300(m));
        } else if (d == GameMidlet._access$200(m)) {
            int item = GameMidlet._access$200(m).getSelectedIndex();
            if (!select) {
                display.setCurrent(GameMidlet.pauseMenu);
            } else if (item < 3) {
                GameMidlet._access$100(m).selectedRider = item;
                display.setCurrent(GameMidlet._access$900());
            } else if (item == 3) {
                display.setCurrent(GameMidlet._access$300(m));
            } else {
                showHelp(m, d);
            }
        } else if (d == GameMidlet._access$900()) {
            if (select) {
                startRace(race);
            } else {
                display.setCurrent(GameMidlet._access$200(m));
            }
        } else if (d == race) {
            if (c == GameMidlet.pauseCommand) {
                display.setCurrent(GameMidlet._access$1200(m));
            } else {
                showHelp(m, d);
            }
        } else if (d == GameMidlet._access$1200(m)) {
            int item = GameMidlet._access$1200(m).getSelectedIndex();
            if (!select || item == 0) {
                display.setCurrent(race);
            } else if (item == 1) {
                startRace(race);
            } else {
                display.setCurrent(GameMidlet._access$200(m));
            }
        } else if (d == GameMidlet._access$400(m)) {
            display.setCurrent(helpReturn);
        } else if (d == GameMidlet._access$300(m)) {
            OptionsScreen options = GameMidlet._access$300(m);
            if (select) {
                if (options.getSelectedIndex() == 6) {
                    display.setCurrent(GameMidlet._access$700(m));
                } else {
                    display.setCurrent(new Alert(GameMidlet.gameTitle, GameMidlet.fullVersionText, null, GameMidlet.alertType), options);
                }
            } else {
                options.applySettings();
                display.setCurrent(GameMidlet._access$100(m).save() ? (Displayable) GameMidlet._access$200(m) : GameMidlet._access$600(m));
            }
        } else if (d == GameMidlet._access$700(m)) {
            display.setCurrent(GameMidlet._access$300(m));
        } else {
            // ranking, "Race Over" and the save error screen
            display.setCurrent(GameMidlet._access$200(m));
        }
    }

    private void showHelp(GameMidlet m, Displayable from) {
        helpReturn = from;
        GameMidlet.display.setCurrent(GameMidlet._access$400(m));
    }

    // In this order: showNotify restarts a stopped loop, and two loops must not run
    private void startRace(RaceCanvas race) {
        race.startRace();
        race.startGameLoop();
        GameMidlet.display.setCurrent(race);
    }
}
