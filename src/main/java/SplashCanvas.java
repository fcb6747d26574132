import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas showing the intro image at start
final class SplashCanvas extends Canvas implements Runnable {

    private Image introImage;

    protected final void paint(Graphics g) {
        // Centred on the 96x64 screen.
        g.drawImage(introImage, (96 - introImage.getWidth()) / 2, (64 - introImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    public
    SplashCanvas() {
        try {
            introImage = Image.createImage("/intro.png");
        } catch (IOException e) {
            RaceCanvas.ERROR = true;
        }
        (new Thread(this)).start();
    }

    // Wait as long as GameMidlet is not ready, then go on after two seconds
    public void run() {
        // Spins until the midlet leaves stage -1. Only stage 1 continues, and it is checked again
        // after the delay so a change meanwhile cancels the switch.
        while (GameMidlet.gameStage == -1) {}
        if (GameMidlet.gameStage != 1) return;
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {}
        if (GameMidlet.gameStage != 1) return;
        GameMidlet.showTitleScreen();
    }

}
