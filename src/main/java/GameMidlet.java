/*
 * Drives the application lifecycle and builds its screens. The constructor shows a loading form
 * with a gauge and creates a loading thread without starting it; startApp starts that thread. run
 * then builds the arrow images, game data, race canvas, menus and forms in stages. After each
 * stage onLoadStep advances the gauge or reports an error, and before the next stage the thread
 * blocks in FlagGate while the app is paused and returns if loadingThread has become null. Loading
 * ends by showing the splash canvas and nulling loadingThread, which switches startApp and
 * pauseApp to resuming or pausing the race canvas.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable
{
 
    String endText ="End of Demo.\nFor full version, please visit www.fullgame.example on your phone.";
    /**
     * Static so OptionsScreen and TrackSelectScreen can build their full-version Alert from
     * gameTitle, fullVersionText and alertType.
     */
    static String fullVersionText = "Available in Full Version.\n Visit www.fullgame.example";
    static String gameTitle = "MotoGP";
    static AlertType alertType = AlertType.INFO;
    
    private Form endScreen;
    /**
     * Static so the static methods here, and other screens such as OptionsScreen, can switch
     * screens without an instance.
     */
    static Display display;
    private RaceCanvas gameCanvas; 
    static PauseCanvas titleScreen; 
    private PauseMenu raceMenu;
    private OptionsScreen optionsScreen;
    static RaceRankingScreen rankingScreen;
    private MainMenu mainMenu;
    private static TrackSelectScreen trackSelectScreen;
    private Form helpScreen;
    private Form errorScreen;
    private Form spareScreen;
    private Form aboutScreen;
    static Form raceOverScreen; 
    static SplashCanvas splashCanvas ; 
    private Form loadingScreen;
    private Form messageScreen;
    private Gauge loadingGauge;
    /**
     * Non-null only while loading is in progress; run checks it after every gate, so setting it to
     * null makes the loader return at its next checkpoint.
     */
    static Thread loadingThread;
   
    private FlagGate flagGate;
    /**
     * Shared by all instances: the constructor creates it only when it is null, cleanup stops and
     * clears it, and scheduleTask and cancelTask delegate to it.
     */
    private static TaskScheduler scheduler = null;
    /**
     * Three 9-by-9 arrow frames cut from one image strip, plus frames cut from a mirrored copy;
     * run builds them once and OptionsScreen draws them beside the highlighted setting.
     */
    public static Image[] arrowImages;
    public static Image[] arrowImagesFlipped;
    private GameData gameData;
    private static String cannotOpenText = "Cannot open resource!";
    private static String helpText = 
        "In this single player game, you get to use all the speed, determination and skill of ultra high-tech motorcycle racing. Race on the top tracks as you compete for domination against the best riders in the world!\n\n";
    private static String controlsText =
        "To control your racer:\nPress <2 or Up> to ACCELERATE (it is AUTO by default).\nPress <8 or Down> to BRAKE (it is AUTO by default).\nTo change settings, go to OPTIONS.\nUse <4 or Left> and <6 or Right> to steer.";

    public static final Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font smallFont =  Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   
    private Command selectCommand = new Command("SELECT", Command.SCREEN, 1);
    private Command backCommand = new Command("BACK", Command.SCREEN, 2);
    private Command okCommand = new Command("OK", Command.SCREEN, 1);
    private Command exitCommand = new Command("EXIT", Command.SCREEN, 2);

  
    /**
     * Its empty label gives a blank button image; OptionsScreen swaps this button with
     * selectButton in its first slot, and both draw bottom-right because both have priority 1.
     */
    private Command emptyCommand = new Command("", Command.SCREEN, 1);
    private Command helpCommand = new Command("HELP", Command.SCREEN, 2);

    boolean loaded;
    
    static CommandListener defaultListener;
    static Command showHelpCommand = new Command("HELP", Command.SCREEN, 2);
    static Command pauseCommand = new Command("PAUSE", Command.SCREEN, 1);
    
    
    /**
     * Declared after the Commands because instance fields initialise in textual order; SELECT
     * (priority 1) renders as a bottom-right button and BACK (priority 2) as a bottom-left one.
     */
    CommandButton selectButton = new CommandButton(selectCommand);
    private CommandButton backButton = new CommandButton(backCommand);
    private CommandButton okButton = new CommandButton(okCommand);
    private CommandButton exitButton = new CommandButton(exitCommand);
    
    
    CommandButton emptyButton = new CommandButton(emptyCommand);
    private CommandButton helpButton = new CommandButton(helpCommand);    
   
    public CommandListener commandListener = new GameCommandListener(this);
    /**
     * 0 before the first startApp, -1 once the splash canvas is created, 1 when loading finishes
     * and 2 after showTitleScreen; volatile because the loading thread writes it.
     */
    static volatile int gameStage = 0;
    /**
     * Cleared by cleanup so its teardown runs at most once.
     */
    boolean running = true;
   
    /**
     * Called by run after each loading stage; once loadingThread is null it does nothing.
     */
    public void onLoadStep(boolean error ) { 
          if (loadingThread != null) {

            
            if (error ) {
                // showMessage nulls loadingThread, so the loader returns at its next gate check
                // after the error screen appears.
                showMessage("Error!", cannotOpenText);

            } else {
               
                loadingGauge.setValue(loadingGauge.getValue() + 1);
            }

        }
    }

	public void run() {
		
		// Blocks while pauseApp has closed the gate; the null check after it lets cleanup or
		// showMessage end loading between stages.
		this.flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		
		// The images are static, so a later instance reuses them instead of building them again.
		if (arrowImages == null) {
			try {

				
				arrowImages = new Image[3];
				arrowImagesFlipped = new Image[arrowImages.length];

				
				Image src = Image.createImage("/arr_all.png");
				// The mirrored copy is 9 rows high, the height of one frame.
				Image srcFlipped = Image.createImage(src.getWidth(), 9);

				BikeRenderer.mirrorImage(src, srcFlipped);

				for (int i = 0; i < arrowImages.length; ++i) {
					arrowImages[i] = Image.createImage(9,9);
					Graphics g = arrowImages[i].getGraphics();
					// Drawing the strip at x = -i * 9 clips frame i into the 9-by-9 image; for i =
					// 2 the strip's columns 18 to 26 land in it.
					g.drawImage(src, -i * 9, 0, Graphics.TOP | Graphics.LEFT);

					// Flipped frames are stored in reverse index order: for i = 0 the mirrored
					// strip's first 9 columns go to arrowImagesFlipped[2].
					arrowImagesFlipped[arrowImagesFlipped.length - 1 - i] = Image
							.createImage(9,9);
					g = arrowImagesFlipped[arrowImagesFlipped.length - 1 - i]
							.getGraphics();

					g.drawImage(srcFlipped, -i * 9, 0, Graphics.TOP
							| Graphics.LEFT);
				}

			} catch (Exception e) {
				// Any failure while building the images sets the shared error flag, and the next
				// onLoadStep call turns it into the error message.
				RaceCanvas.ERROR = true;

			}
		}

		onLoadStep(RaceCanvas.ERROR);

		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		// Assigned here, before the screens below are built, because their constructors read
		// GameData.getInstance().
		gameData = GameData.instance = new GameData();

		onLoadStep(RaceCanvas.ERROR);

		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		gameCanvas = new RaceCanvas(this);
		gameCanvas.setCommandListener(commandListener);

		onLoadStep(RaceCanvas.ERROR);
		
		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		onLoadStep(RaceCanvas.ERROR);

		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		titleScreen = new PauseCanvas(commandListener, exitButton, selectButton);

		onLoadStep(RaceCanvas.ERROR);

		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		mainMenu = new MainMenu();
		mainMenu.addCommand(selectButton);
		mainMenu.addCommand(backButton);

		mainMenu.setCommandListener(commandListener);

		
		endScreen = new Form("MotoGP");
		endScreen.append(endText);
		endScreen.addCommand(okCommand);
		endScreen.setCommandListener(commandListener);

		
		trackSelectScreen = new TrackSelectScreen();
		trackSelectScreen.addCommand(selectButton);
		trackSelectScreen.addCommand(backButton);

		trackSelectScreen.setCommandListener(commandListener);

		raceMenu = new PauseMenu();

		raceMenu.addCommand(selectButton);
		raceMenu.addCommand(backButton);

		raceMenu.setCommandListener(commandListener);

		
		
		
		// emptyButton is added first, and OptionsScreen later swaps it with selectButton as the
		// highlight moves.
		optionsScreen = new OptionsScreen(emptyButton, selectButton);
		optionsScreen.addCommand(emptyButton);
		optionsScreen.addCommand(backButton);
		optionsScreen.setCommandListener(commandListener);

	
		rankingScreen = new RaceRankingScreen(false);
		rankingScreen.addCommand(okButton);
		rankingScreen.setCommandListener(commandListener);

		helpScreen = new Form("Help");
		helpScreen.append(helpText + controlsText);
		helpScreen.addCommand(emptyCommand);
		helpScreen.addCommand(backCommand);
		helpScreen.setCommandListener(commandListener);

	
		aboutScreen = new Form("About");
		aboutScreen
				.append("Moto GP(tm)  and © 2002 Trackside Rights Co. "
						+ "Game and Software © 2002 Northwind Publishing Co.  Moto GP and related logos, characters, names, and distinctive likenesses thereof are the exclusive property of Trackside Rights Co. and/or their respective owners.  Used under license. All Rights Reserved.  "
						+ "Developed by Handheld Works Co.  Handheld Works and its logo are trademarks of Handheld Works Co. Northwind and its logo are ® of Northwind Publishing Co. All Rights Reserved."
						+ "\n\n\n"+ "7-19575-70037-5");

		aboutScreen.addCommand(emptyCommand);
		aboutScreen.addCommand(backCommand);
		aboutScreen.setCommandListener(commandListener);

		
		raceOverScreen = new Form("Race Over");
		raceOverScreen.append("Time limit exceeded.");
		raceOverScreen.addCommand(okCommand);
		raceOverScreen.setCommandListener(commandListener);

		errorScreen = new Form("Error");
		errorScreen.append("Cannot save configuration");

		errorScreen.addCommand(okCommand);
		errorScreen.setCommandListener(commandListener);

		onLoadStep(RaceCanvas.ERROR);

		flagGate.waitUntilRunning();
		if (loadingThread == null) {
			return;
		}

		gameStage = 1;

		display.setCurrent(splashCanvas);

		// The gauge and loading form are dropped because nothing shows them after this point.
		loadingThread = null;
		loadingGauge = null;
		loadingScreen = null;

	}
/**
 * Moves to stage 2 and drops the splash canvas reference before showing the title canvas.
 */
static void showTitleScreen(){
    gameStage =2;
    splashCanvas = null;
    display.setCurrent(titleScreen);
    
	}
  
   public GameMidlet() {    
         display = Display.getDisplay(this);
  
        if (scheduler == null) {
            scheduler = new TaskScheduler();      
        }
       
  
        loadingScreen = new Form("MotoGP");
        // Non-interactive gauge with a maximum of 15, starting at 0; onLoadStep adds 1 for each
        // finished stage.
        loadingGauge = new Gauge("Loading :", false, 15, 0);
        defaultListener = commandListener;
        loadingScreen.append("Limited Version.\nFull version is available.");
        loadingScreen.append(loadingGauge);

      
        loadingScreen.addCommand(emptyCommand);
        loadingScreen.addCommand(exitCommand);
        loadingScreen.setCommandListener(commandListener);
        // The gate must exist before startApp or pauseApp use it, and it starts open.
        flagGate = new FlagGate();
        loadingThread = new Thread(this);
        flagGate.setRunning(true);
        display.setCurrent(loadingScreen);

    

    }


    public void startApp() {

        if(loadingThread != null) {
            flagGate.setRunning(true);
           
            // A second startApp after a pause finds the thread already started; the
            // IllegalThreadStateException is ignored, and reopening the gate resumes loading.
            try {
                
            	loadingThread.start();
               
            } catch (IllegalThreadStateException ise) { }

        } else if(display.getCurrent() == gameCanvas) {
           gameCanvas.resumeGame();
        }

       
       // Happens only on the very first startApp: the splash canvas is created once and gameStage
       // leaves 0.
       if(gameStage == 0) {
        	gameStage = -1;
            splashCanvas = new SplashCanvas();
        }
            
     
    }

    public void pauseApp() {
        if(loadingThread != null) {
           // Closing the gate makes the loader block at its next checkpoint instead of continuing
           // while paused.
           flagGate.setRunning(false);

        } else {
            gameCanvas.pauseGame();
        }

    }
 

    void cleanup() {
        
        if (!running) {
            return;
        }

        if (loadingThread != null) {
            // Opening the gate wakes a loader blocked in waitUntilRunning, and nulling
            // loadingThread makes it return at the check right after.
            flagGate.setRunning(true);
            loadingThread = null;
        }
        
        if (gameCanvas != null) {
            gameCanvas.markPaused();
        }

        if (scheduler != null) {
            scheduler.stop();
        }
        
        scheduler = null;

        gameData = null;
        GameData.instance = null;
        running = false;
       
    }

    public void destroyApp(boolean unconditional) {
        if (running) {
            cleanup();
        }
    
    }

    /**
     * Running out of time shows the race-over form; otherwise gameMode 1 returns to track
     * selection and any other mode shows the ranking.
     */
    public static void showResult(boolean outOfTime) {
        if (outOfTime) {
            display.setCurrent(raceOverScreen);
           

        } else {
            if (GameData.getInstance().gameMode == 1) {
                display.setCurrent(trackSelectScreen);
            
            } else {
                display.setCurrent(rankingScreen);
            }
        }

       
    }

    /**
     * The returned ScheduledTask is the token cancelTask needs; posting replaces any task already
     * pending.
     */
    public static final Object scheduleTask(Runnable task, long delay) {
       
        return scheduler.postDelayed(delay, task);
    }

    public static final void cancelTask(Object task) {
       
        scheduler.cancelPending(task);
    }
    /*
     * Shows a message screen with the given title and text and an "OK"
     * command. Stops the loading thread if it is still running.
     */

    void showMessage(String title, String message) {
        // Opening the gate before nulling loadingThread lets a loader waiting in FlagGate wake and
        // return at its null check.
        if (loadingThread != null) {
            flagGate.setRunning(true);
            loadingThread = null;
        }

        
        messageScreen = new Form(title);
        messageScreen.append(message);
        messageScreen.addCommand(okCommand);
        messageScreen.setCommandListener(commandListener);
        display.setCurrent(messageScreen);
       
    }

    // Accessors used by the command listener.
    static Command selectCommand(GameMidlet midlet) {
        return midlet.selectCommand;
    }

    static GameData gameData(GameMidlet midlet) {
        return midlet.gameData;
    }

    static MainMenu mainMenu(GameMidlet midlet) {
        return midlet.mainMenu;
    }

    static OptionsScreen optionsScreen(GameMidlet midlet) {
        return midlet.optionsScreen;
    }

    static Form helpScreen(GameMidlet midlet) {
        return midlet.helpScreen;
    }

    static Command exitCommand(GameMidlet midlet) {
        return midlet.exitCommand;
    }

    static Form errorScreen(GameMidlet midlet) {
        return midlet.errorScreen;
    }

    static Form aboutScreen(GameMidlet midlet) {
        return midlet.aboutScreen;
    }

    static Command backCommand(GameMidlet midlet) {
        return midlet.backCommand;
    }

    static TrackSelectScreen trackSelectScreen() {
        return trackSelectScreen;
    }

    static TaskScheduler scheduler() {
        return scheduler;
    }

    static RaceCanvas gameCanvas(GameMidlet midlet) {
        return midlet.gameCanvas;
    }

    static PauseMenu raceMenu(GameMidlet midlet) {
        return midlet.raceMenu;
    }

    static Form endScreen(GameMidlet midlet) {
        return midlet.endScreen;
    }

    static Form loadingScreen(GameMidlet midlet) {
        return midlet.loadingScreen;
    }

    static Form messageScreen(GameMidlet midlet) {
        return midlet.messageScreen;
    }
}
