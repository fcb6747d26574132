/*
 * Race ranking canvas: below the caption it lists five places from GameData.raceRanking, naming
 * each racer through playerIds and playerNames. run toggles blinkOn and repaints, so racer index 0
 * is drawn only on every other call.
 */
import javax.microedition.lcdui.Graphics;

public class RaceRankingScreen extends MenuScreen{
	private boolean blinkOn = false; // toggled by run() to blink the player's line
    private static final String[] raceCaption = { "Race ranking" };
    

  

    public final void run() {
    	
        blinkOn = !blinkOn;
        repaint();
    }

    
    protected final void paint(Graphics g)
    {
        super.paint(g);
        GameData rd = GameData.getInstance();
        // The list starts below the caption, which takes labels.length lines in the medium font,
        // plus 2 pixels.
        int y = GameMidlet.mediumFont.getHeight() * labels.length + 2;

        for (int j = 0; j< 5; j++)
        {
            g.setFont(GameMidlet.smallFont);

            //Finding the racer index
            int playerInd = GameData.raceRanking[j];

            if (playerInd != 0 || blinkOn) {
            	g.drawString((j + 1) + ". " + GameData.playerNames[rd.playerIds[playerInd]], 2, y, Graphics.TOP | Graphics.LEFT);
            }

            y = y + GameMidlet.smallFont.getHeight();
        }
        
    }

    public RaceRankingScreen(boolean continueButton)
    {

        super(raceCaption, 1);
      
    }

  
   

    
}
