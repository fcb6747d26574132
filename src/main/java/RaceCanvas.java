/*
 * Runs the race screen on a fixed 96x64 layout. The constructor loads assets, reports each step
 * through midlet.onLoadStep, builds 36-row perspective tables and publishes itself, the track and
 * the race state through static fields that sprites and the HUD read. startRace resets per-race
 * state, and startGameLoop primes one update before starting run. run steps update, repaints and
 * requeues itself through callSerially until stopped is set. paint layers ground stripes, road,
 * scrolling background, distance-sorted sprites, bike, HUD and countdown. Key events only set
 * flags on race.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas class for the race scene
class RaceCanvas extends Canvas implements Runnable {
    /**
     * Sprites farther than this are left out of the draw list.
     */
    static int maxSpriteDistance = 200;

    // Key codes of the directional game actions
    static int upKey;
    static int downKey;
    static int leftKey;
    static int rightKey;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2; 

    /**
     * Set by any loader whose resource fails; its value is passed to onLoadStep after each step.
     */
    static boolean ERROR = false;
    /**
     * Lets sprites such as BannerSprite read this canvas's edge tables.
     */
    static RaceCanvas current;
    
    static TrackData track;
    static RaceState race;
    
    RacerState[] OppMoto = new RacerState[4];
    Hud hud;
    BikeRenderer renderer;
    BannerSprite banner;
   
    /**
     * Slots 0..2 are cut from one strip, and slots 3..5 are their mirrored copies.
     */
    Image[] HelpTurnIm = new Image[6];
    Image background;
    
    static int screenHeight;
    
    int opponentCount = 4;
    int lapCount;

    long bestTime;
    long pausedAt;

    /**
     * Screen y of row 0; row i of every table is drawn at trackBaseY - i.
     */
    static int trackBaseY = 61;

    /**
     * run checks this on every step, and setting it ends the loop after the current frame.
     */
    boolean stopped = true;
    boolean finished = false;
    int countdown;

    /**
     * Fixed-point road widths per row; shifting right by 6 gives pixels, so row 0 is 165 pixels
     * and row 35 is 15.
     */
    int[] trackWidths = new int[36];
    int leftBase;
    int rightBase;
 
    /**
     * Screen x of the road edges per row, rebuilt by updateTrackEdges on every paint.
     */
    int[] Left = new int[36];
    int[] Right = new int[36];
    int[] LeftOfs = new int[36];
    int[] RightOfs = new int[36];

    Image pauseLabel, helpLabel;

    int spriteCount;
    ScreenItem spriteHead;

    // Inits everything, reporting each loading step to the midlet
    public
    RaceCanvas(GameMidlet midlet) {
        screenHeight = getHeight();
        // The layout uses a fixed 64-pixel height; the getHeight result is overwritten.
        screenHeight = 64;

        Runtime.getRuntime().gc();

        // Game-action key codes are cached so keyPressed can match them alongside the numeric
        // keys.
        upKey = this.getKeyCode(UP);
        downKey = this.getKeyCode(DOWN);
        leftKey = this.getKeyCode(LEFT);
        rightKey = this.getKeyCode(RIGHT);
        current = this;

        track = new TrackData();

        for (int i = 0; i < 36; i++)
            trackWidths[i] = 10560 - 273 * i;
        for (int i = 0; i < 36; i++) { // edges narrowing to the middle
            LeftOfs[i] = 10560 - trackWidths[i];
            RightOfs[i] = -LeftOfs[i];
        }

        race = new RaceState();
        for (int i = 0; i < opponentCount; i++) {
            // Opponents get indices 1..4, leaving 0 for the player in GameData.raceRanking.
            OppMoto[i] = new RacerState(i + 1);
        }
        midlet.onLoadStep(ERROR);

	banner = new BannerSprite("/baner.png");
        midlet.onLoadStep(ERROR);

        hud = new Hud();
        midlet.onLoadStep(ERROR);

        try {
            background = Image.createImage("/bkg1.png");
            Image sAll = Image.createImage("/s_all.png");
            for (int i = 0; i < 3; i++) {
                HelpTurnIm[i] = Image.createImage(15, 15);
                HelpTurnIm[i].getGraphics().drawImage(sAll, - i * 15, 0, Graphics.TOP | Graphics.LEFT);
                HelpTurnIm[3 + i] = Image.createImage(15, 15);
                // Each 15x15 tile is mirrored into the slot three places on.
                BikeRenderer.mirrorImage(HelpTurnIm[i], HelpTurnIm[i + 3]);
            }
        } catch (IOException e) {
           ERROR = true;
        }
        midlet.onLoadStep(ERROR);
        renderer = new BikeRenderer(midlet);
        track.load();
        midlet.onLoadStep(ERROR);
        
        // The labels are pre-rendered once: PAUSE is right-aligned in a 36-pixel image and HELP
        // left-aligned, and both sit in the bottom corners during the countdown.
        pauseLabel = Image.createImage( 36, GameMidlet.smallFont.getHeight() + 2 );
        Graphics g = pauseLabel.getGraphics();
        g.setColor( 0, 0, 0 );
        g.setFont( GameMidlet.smallFont );
        g.drawString( "PAUSE", 36, 1, Graphics.RIGHT | Graphics.TOP );
        helpLabel = Image.createImage( 36, GameMidlet.smallFont.getHeight() + 2 );
        g = helpLabel.getGraphics();
        g.setColor( 0, 0, 0 );
        g.setFont( GameMidlet.smallFont );
        g.drawString( "HELP", 0, 1, Graphics.LEFT | Graphics.TOP );
    }

    // Prepares a new race on the selected track
    public void startRace() {
        track.load();
        // Stored best times are ten times the value held here; checkLap multiplies by 10 when it
        // writes back.
        bestTime = GameData.getInstance().trackBestTime[GameData.getInstance().lastRace] / 10L;

        hud.setBestTime(bestTime);
        hud.drawGearValue(0);
        boolean blank;

        // Mode 1 is a solo run with no opponents, a blank position digit and 9 laps; every other
        // mode races four opponents.
        switch (GameData.getInstance().gameMode) {
        default:
            opponentCount = 4;
            blank = false;
            lapCount = GameData.raceLaps[GameData.getInstance().lastRace];
            for (int i = 0; i < opponentCount + 1; i++) {
                // With four opponents the ranking starts as 4,3,2,1,0, with the player (0) in the
                // last slot.
                GameData.raceRanking[i] = opponentCount - i;
            }
            for (int i = 0; i < opponentCount; i++) {
                OppMoto[i].reset();
            }
            break;

        case 1:
            opponentCount = 0;
            blank = true;
            lapCount = 9;
            break;
        }

        hud.setLapCount(lapCount);
        hud.blankDigits = blank;

        finished = false;
        race.initRace(blank);
        race.lastTimeMillis = System.currentTimeMillis();
        // The banner starts 250 ahead on the right-hand side.
        banner.setPlacement(race.trackPosition + 250, 92);
        // 5 gives one blank second, then 3, 2, 1 and Go!, since paint passes 4 - countdown.
        countdown = 5;
        renderer.animPhase = 6;
    }

    // Updates everything once, then starts the game loop
    public void startGameLoop() {
        // The input flags are cleared so key state from before the loop starts does not carry in.
        race.clearInputs();
        race.lastTimeMillis = System.currentTimeMillis();
        // The thread is started only after stopped is cleared, so the first check in run passes.
        Thread thread = new Thread(this);
        
        // One update is run before the thread starts, so the first frame already has racer
        // positions and a sprite list.
        race.updatePhysics();
        for (int i = 0; i < opponentCount; i++) {
            OppMoto[i].refresh();
        }
        banner.refresh();
        collectActiveSprites();
        stopped = false;
        thread.start(); 
    }

    // Stops the game loop. Effectively pauses gameplay
    public void markPaused() {
        stopped = true;
    }

    // For application-wide pause
    public void pauseGame() {
        pausedAt = System.currentTimeMillis();
        markPaused();
    }

    // For application-wide pause
    public void resumeGame() {
        race.clearInputs();
        // Shifting by the pause length keeps paused time out of the timer; pausing at 10000 and
        // resuming at 13000 adds 3000.
        race.lastTimeMillis += System.currentTimeMillis() - pausedAt;
        race.currentTime = System.currentTimeMillis();
        Thread thread = new Thread(this);
        stopped = false;
        thread.start();
    }

    // Override of Canvas
    protected void hideNotify() {
        pauseGame();
    }
    // Override of Canvas
    protected void showNotify() {
        // Resumes only when the loop is not running, so a second thread is never started over a
        // live one.
        if (stopped) {
            resumeGame();
        }
    }

    // Game loop step; reschedules itself while the race runs and
    // shows the result once the race is finished
    public void run() {
        // The first call runs on the new thread and later calls run through callSerially; each
        // frame sleeps 100 ms.
        if (!stopped) {
            update();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(100); // a phone's frame rate
            } catch (InterruptedException e) {
            }
            GameMidlet.display.callSerially(this);
        } else {
            if ( finished ) {
                // The result screen is shown only when the loop ends because the race finished.
                GameMidlet.showResult( race.outOfTime );
            }
        }
    }
    
    public void paint(Graphics g) {
        // Clear the screen
        g.setClip(0, 0, 96, screenHeight + 1);
        g.setColor(0xff, 0xff, 0xff);
        g.fillRect(0, 0, 96, screenHeight + 1);
        g.setClip(0, 0, 96, screenHeight);

        drawRoadStripes( g );
        drawTrack(g);

        int bgOfs;

        // The heading scrolls the background, wrapped within ±360; a second copy 360 away fills
        // the gap left at either edge. For example, heading 0 gives -20, so no second copy is
        // needed.
        bgOfs = -(race.heading >> 6) - 20;
        if (bgOfs < -360) bgOfs += 360;
        if (bgOfs > 360) bgOfs -= 360;
        
        // This works out to trackBaseY - 58, which is 3 for the default base.
        int mtY = trackBaseY - 72 + 13 + 3 + 8 - 13 + 3;
        g.drawImage(background, bgOfs, mtY, Graphics.TOP | Graphics.LEFT);
        if (bgOfs > 0)
            g.drawImage(background, bgOfs - 360, mtY, Graphics.TOP | Graphics.LEFT);
        else if (bgOfs < -250)
            g.drawImage(background, bgOfs + 360, mtY, Graphics.TOP | Graphics.LEFT);
        
        // The list is ordered farthest first, so nearer sprites draw over farther ones; the clip
        // is reset because render may change it.
        ScreenItem sprite = spriteHead;
            for (int i = 0; i < spriteCount; i++) {
                sprite.render(g);
                sprite = sprite.next;
                g.setClip(0, 0, 96, screenHeight);
            }
        if (!finished) {
            renderer.drawBike(g, race.steerIndex);
        } else {
            renderer.drawIdle(g);
        }
        
        g.setClip(0, 0, 96, screenHeight);
        hud.drawHud(g);
        // The turn hint appears when the current segment's curveType is 0 and the next segment is
        // within 250; the image is picked by the next segment's type.
        if (race.currentSegment.curveType == 0 && race.distanceToSegment < 250)
            g.drawImage(HelpTurnIm[race.nextSegment.type], 41, 10, Graphics.TOP | Graphics.LEFT);
        
        if (countdown != 0) {
            hud.drawCountdown(g, 4 - countdown);
            // On odd counts (5, 3, 1) the PAUSE and HELP labels are shown, so they blink once a
            // second.
            if ((countdown % 2) == 1) {
                g.drawImage(pauseLabel, 96, 64, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawImage(helpLabel, 0, 64, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    // Soft keys trigger the pause and help commands, direction keys
    // set the steering, throttle and brake flags
    protected void keyPressed(int keyCode) {
        // Soft keys go through the midlet's shared listener, as if the matching command had been
        // chosen.
        if (keyCode == -21 || keyCode == -7) {
            GameMidlet.defaultListener.commandAction( GameMidlet.pauseCommand, this );
        }
        if (keyCode == -20 || keyCode == -6) {
            GameMidlet.defaultListener.commandAction(GameMidlet.showHelpCommand, this);
        }
        // Flags stay set until the matching keyReleased clears them, so holding a key keeps it
        // acting.
        if (keyCode == KEY_NUM4 || keyCode == leftKey)
            race.turnLeft = true;
        if (keyCode == KEY_NUM6 || keyCode == rightKey)
            race.turnRight = true;
        if (keyCode == KEY_NUM2 || keyCode == upKey)
            race.accelerating = true;
        if (keyCode == KEY_NUM8 || keyCode == downKey)
            race.braking = true;
    }

    protected void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM4 || keyCode == leftKey)
            race.turnLeft = false;
        if (keyCode == KEY_NUM6 || keyCode == rightKey)
            race.turnRight = false;
        if (keyCode == KEY_NUM2 || keyCode == upKey)
            race.accelerating = false;
        if (keyCode == KEY_NUM8 || keyCode == downKey)
            race.braking = false;
    }

    // Fills the race ranking from the current positions
    void updateRaceOrder() {
        // The player takes slot racePosition, opponents ahead fill down from the slot before it,
        // and those behind fill up from the last slot. For example, racePosition 2 with two ahead
        // and two behind uses slots 1, 0 and 4, 3.
        GameData.raceRanking[race.racePosition] = 0;
        int left = race.racePosition - 1; int right = opponentCount;
        for (int i = 0; i < opponentCount; i++)
            if (OppMoto[i].distance > 0) {
                GameData.raceRanking[left] = OppMoto[i].raceIndex;
                left--;
            } else {
                GameData.raceRanking[right] = OppMoto[i].raceIndex;
                right--;
            }
    }

    public void checkLap() {
        if (race.lapsAnnounced > 0) {
            // lapTime/100 is compared in the same units as bestTime, the stored value divided by
            // ten.
            if (race.lapTime / 100L < bestTime ) {
                bestTime = race.lapTime / 100L;
                hud.setBestTime(bestTime);
                GameData.getInstance().trackBestTime[GameData.getInstance().lastRace] = bestTime * 10L;
            }
            // Reaching lapCount ends the race and fixes the final ranking; otherwise the next lap
            // number is announced.
            if (race.lapsAnnounced >= lapCount) {
                finished = true;
                updateRaceOrder();
            } else hud.showLap(race.lapsAnnounced + 1);
        } else hud.showLap(race.lapsAnnounced + 1);
    }

    public void pauseBriefly() {
        try {
            Thread.sleep( 300 );
        } catch( Exception e ) {
        }
    }
    
    // Per-frame logic: counts down the start, then advances all racers
    public void update() {
        // During the countdown only the timer reference moves, once per elapsed second, so race
        // time does not run.
        if (countdown == 0) {
            race.updateTimer();
            for (int i = 0; i < opponentCount; i++) {
                OppMoto[i].refresh();
            }
            banner.refresh();
            collectActiveSprites();
        } else if (System.currentTimeMillis() - race.lastTimeMillis > 1000) {
                countdown--;
                race.lastTimeMillis = System.currentTimeMillis();
            }
    }

    void collectActiveSprites() {
        spriteCount = 0;
        // position counts the opponents ahead (distance > 0) and becomes the player's race
        // position.
        int position = 0;
        for (int i = 0; i < opponentCount; i++) {
            if (OppMoto[i].distance > 0) {
                position++;
                    insertSprite(OppMoto[i]);
            }
        }
        // After the finish the position is no longer updated, so the final place stays shown.
        if (race.racePosition != position && !finished) {
            race.racePosition = position;
            hud.setPosition(position + 1);
        }
        insertSprite(banner);
    }

    // Sorted linked list, farther first
    void insertSprite(ScreenItem sprite) {
        int newDistance = sprite.distance;
        // Sprites behind the player or beyond maxSpriteDistance are skipped, so spriteCount can be
        // less than the number of inserts.
        if (newDistance < 0 || newDistance > maxSpriteDistance) return;
        if (spriteCount != 0) {
            ScreenItem test = spriteHead;
            ScreenItem prev = spriteHead;
            for (int i = 0; i < spriteCount; i++) {
                // A new sprite goes before the first with a smaller distance; on equal distances
                // it goes after, so earlier inserts draw first.
                if (newDistance > test.distance) {
                    if (i == 0) {
                        spriteHead = sprite;
                        spriteHead.next = test;
                        spriteCount++;
                        return;
                    }
                    prev.next = sprite;
                    sprite.next = test;
                    spriteCount++;
                    return;
                }
                prev = test;
                test = prev.next;
            }
            prev.next = sprite;
            spriteCount++;
            sprite.next = null;
            return;
        }
        // On an empty list any old head is replaced, which rebuilds the list each frame after
        // spriteCount is reset.
        spriteHead = sprite;
        spriteCount = 1;
        spriteHead.next = null;
    }

    // Refreshes LEFT[] RIGHT[] array values to represent
    // the polygon of the road
    protected void updateTrackEdges() {
        // Calculate screen span of full width curve at each
        // visible vertical offset

        leftBase = -34 - race.lean;
        // 165 is the row-0 road width in pixels (10560>>6).
        rightBase = leftBase + 165;

        // On curved segments the left edge stays anchored and the road narrows from the right; on
        // straight ones the right edge is anchored. For example, curved with lean 0 puts row 35 at
        // 40..55.
        if (race.currentSegment.isCurved()) {
            for (int i = 0; i < 36; i++) {
                Left[i] = leftBase + (LeftOfs[i] >> 7);
                Right[i] = Left[i] + (trackWidths[i] >> 6);
            }
        } else {
            for (int i = 0; i < 36; i++) {
                Right[i] = rightBase + (RightOfs[i] >> 7);
                Left[i] = Right[i] - (trackWidths[i] >> 6);
            }
        }
    }
    
    public void drawTrack(Graphics g) {
        updateTrackEdges();

        g.setColor(0, 0, 0);
        // Near rows 2..16 are drawn as 2-pixel bars on every other row, and far rows 17..35 one
        // row each.
        for (int i = 2; i < 17; i += 2) {
            g.fillRect(Left[i], trackBaseY - i + 2, Right[i] - Left[i], 2);
        }
        for (int i = 17; i < 36; i++) {
            g.fillRect(Left[i], trackBaseY - i + 2, Right[i] - Left[i], 1);
        }

        // The start line is drawn only at segment progress 0, at the row matching 310 -
        // trackPosition, and only for rows 1..35.
        if (race.segmentProgress == 0) {
            int displace = 310 - race.trackPosition;
            if (displace >= 0 && displace < 400) {
                int i = TrackData.indexAt(displace);
                if (i > 0 && i < 36) {
                    drawTrackSegment(i, g);
                }
            }
        }
    }

    protected void drawTrackSegment(int i, Graphics g) {
        g.setColor(255, 255, 255);
        int l = Left[i];
        // The road is split into four lanes; dashes go on lanes 0 and 2, then h rows later on
        // lanes 1 and 3, giving a checker. For example, width 40 gives w = 9 and h = 3.
        int w = (Right[i] - l - 2) / 4;        // Lane width
        int h = w / 3;                          // Ray length in y
        for (int j = 0; j < h; j += 2) {    // Walk to the end
            int k = i - j;
            // Each row is clamped at 0, so near rows stop where the table ends.
            if (k < 0) break;
            l = Left[k];
            w = (Right[k] - l - 2) / 4;
            g.fillRect(l + 1, trackBaseY + 5 - i + j, w, 2);
            g.fillRect(l + w * 2 + 1, trackBaseY + 5 - i + j, w, 2);

            k -= h;
            if (k >= 0) {
                l = Left[k];
                w = (Right[k] - l - 2) / 4;
                g.fillRect(l + w + 1, trackBaseY + 5 - i + h + j, w, 2);
                g.fillRect(l + w * 3+ 1, trackBaseY + 5 - i + h + j, w, 2);
            }
        }
    }

    // Draws alternating horizontal stripes across the ground,
    // moving with the track position
    public void drawRoadStripes(Graphics g) {
        g.setColor(0, 0, 0);

        int from = -3;
        int position = race.trackPosition;
        // Stripes are 26 track units long; i sets the phase from the track position, and parity
        // records whether the current band is dark.
        int i = 26 - (position % 26) - 6;
        int parity = (position / 26) % 2;
        for (int j = i, k = 0; k < 32; k++)
            if (TrackData.roadY[k] > j) {
                j += 26;
                if (parity == 0) {
                    parity = 1;
                    from = k;
                } else {
                    parity = 0;
                    g.fillRect(0, trackBaseY - k - 1, 96, k - from);
                }
            }
    }

}
