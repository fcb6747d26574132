/*
 * Shows a Canvas of centred text lines with an animated selection arrow and up to two soft command
 * buttons. keyPressed first passes the key to dispatchCommand, which forwards matching keys to
 * GameMidlet.defaultListener, then moves selectedIndex within 0..itemCount-1. While the canvas is
 * visible, showNotify registers it with GameMidlet.scheduleTask, each run() advances animFrame and
 * repaints, and hideNotify cancels that task.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Canvas implements Runnable {

	/**
	 * Read once during construction, so the layout keeps this width even if the canvas size later
	 * changes.
	 */
	protected final int canvasWidth = getWidth();
	int selectedIndex = 0;
	protected int itemCount;

	protected int animFrame = 0;

	protected String[] labels;

	protected Object repaintTimer;

	boolean setCommand[] = new boolean[2];

	CommandButton inCommand[] = new CommandButton[2];

	/**
	 * The first call fills slot 0 and every later call writes slot 1, so a third button replaces
	 * the second.
	 */
	void addCommand(CommandButton commandButton) {
		if (setCommand[0]) {
			setCommand[1] = true;
			inCommand[1] = commandButton;
		} else {
			setCommand[0] = true;
			inCommand[0] = commandButton;
		}
	}

	/**
	 * Slot 0 reacts to key codes -21 or -7 and slot 1 to -20 or -6; the two checks are independent
	 * and unset slots are skipped.
	 */
	void dispatchCommand(int keyCode) {
		if (setCommand[0] && ((keyCode == -21) || (keyCode == -7))) {
			GameMidlet.defaultListener.commandAction(inCommand[0].command, this);
		}
		if (setCommand[1] && ((keyCode == -20) || (keyCode == -6))) {
			GameMidlet.defaultListener.commandAction(inCommand[1].command, this);
		}
	}

	/**
	 * Matches either the code stored in RaceCanvas.leftKey or the 4 digit key; the other three
	 * helpers follow the same pattern.
	 */
	static boolean isLeftKey(int keyCode) {
		if (keyCode == RaceCanvas.leftKey || keyCode == KEY_NUM4) {
			return true;
		}
		return false;
	}

	static boolean isRightKey(int keyCode) {
		if (keyCode == RaceCanvas.rightKey || keyCode == KEY_NUM6) {
			return true;
		}
		return false;
	}

	static boolean isUpKey(int keyCode) {
		if ((keyCode == RaceCanvas.upKey) || (keyCode == KEY_NUM2)) {
			return true;
		}

		return false;
	}

	static boolean isDownKey(int keyCode) {
		if ((keyCode == RaceCanvas.downKey) || (keyCode == KEY_NUM8)) {
			return true;
		}
		return false;
	}

	/**
	 * Selection stops at the ends instead of wrapping: with itemCount 3 and selectedIndex 2, a
	 * down key changes nothing and no repaint is requested.
	 */
	protected void keyPressed(int keyCode)
	{
		dispatchCommand(keyCode);
		
		if (isDownKey(keyCode)) {
			if(selectedIndex < itemCount - 1)
			{
				selectedIndex++;
				repaint();
			}
		}

		if(isUpKey(keyCode))
		{
			if(selectedIndex > 0)
			{
				selectedIndex--;
				repaint();
			}
		}

	}

	/**
	 * Cycles animFrame through the arrow frames; with four images it goes 0, 1, 2, 3, 0.
	 */
	public void run()
	{
		animFrame++;
		if(animFrame == GameMidlet.arrowImages.length)
		{
			animFrame = 0;
		}
		repaint();		
	}

	/**
	 * Clears a white band 64 pixels high, centres each label by the medium font's width, and steps
	 * rows by the small font's height before drawing any set buttons on top.
	 */
	protected void paint(Graphics graphics)
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, canvasWidth, 64);
		graphics.setColor(0, 0, 0);
		graphics.setFont(GameMidlet.mediumFont);

		int textIndex = 0;
		
		for(int i = 0; i < labels.length; i++)
		{
			graphics.drawString(labels[i], (canvasWidth - GameMidlet.mediumFont.stringWidth(labels[i])) / 2, GameMidlet.smallFont.getHeight() * i, Graphics.TOP | Graphics.LEFT);
		}
		
		if (setCommand[0]) {
			inCommand[0].drawButton(graphics);
		}
		if (setCommand[1]) {
			inCommand[1].drawButton(graphics);
		}
	}


	protected final void drawBlock(Graphics graphics, String[] labels, int y) {		
		Font liteFont = graphics.getFont();
		int maxWidth = 0;
		for (int i = 0; i < labels.length; i++) {
			if(maxWidth < liteFont.stringWidth(labels[i]))
			{
				maxWidth = liteFont.stringWidth(labels[i]);
			}
		}
		
		int totalHeight = labels.length * liteFont.getHeight();	
		
		int left = (canvasWidth - maxWidth) / 2;
		
		for (int i = 0; i < labels.length; i++) {
			graphics.drawString(labels[i], (canvasWidth - liteFont.stringWidth(labels[i])) / 2, y + i * liteFont.getHeight(),Graphics.TOP | Graphics.LEFT);
		}
		int animationIndex;
		if(animFrame > GameMidlet.arrowImages.length - 1)
		{
			animationIndex = GameMidlet.arrowImages.length - animFrame + 1;
		}
		else {
			animationIndex = animFrame;
		}
				
		// Both arrows sit beside the widest line and are centred on the block with a 9-pixel
		// offset: for three lines of height 12, totalHeight is 36, both arrows are drawn at y +
		// 13, and the left one starts at left - 10.
		graphics.drawImage(GameMidlet.arrowImages[animationIndex], left - 9 - 1, y +(totalHeight - 9) / 2, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(GameMidlet.arrowImagesFlipped[animationIndex], left + maxWidth + 1, y +(totalHeight - 9) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws one centred line per label, advancing y by the font height, and brackets only the line
	 * at selectedIndex with arrows placed against that line's own width.
	 */
	protected final void drawSelectableList(Graphics graphics, String[] labels, int y) {
		int x;
		for (int i = 0; i < labels.length; i++) {
			int itemWidth = graphics.getFont().stringWidth(labels[i]);
			x =	(canvasWidth - itemWidth) / 2;
			graphics.drawString(labels[i], x, y,Graphics.TOP | Graphics.LEFT);
				
			if (i == selectedIndex) {
				
				int arrowImage;
				
				if(animFrame > GameMidlet.arrowImages.length - 1)
				{
					arrowImage = GameMidlet.arrowImages.length - animFrame + 1;
				}
				else {
					arrowImage = animFrame;
				}
	
				graphics.drawImage(GameMidlet.arrowImages[arrowImage], x - 9 - 1, y, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(GameMidlet.arrowImagesFlipped[arrowImage], x + itemWidth + 1,
							y, Graphics.TOP | Graphics.LEFT);
			}

			y += graphics.getFont().getHeight();
		}
	}

	/**
	 * Cancels any earlier handle before storing the new one returned by scheduleTask.
	 */
	public void showNotify() {
		if (repaintTimer != null) {
			GameMidlet.cancelTask(repaintTimer);
		}
		repaintTimer =  GameMidlet.scheduleTask(this, 200L);
	}

	public void hideNotify() {
		if (repaintTimer != null) {
			GameMidlet.cancelTask(repaintTimer);
		}
		repaintTimer = null;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * itemCount is left unchanged, so the selection bounds stay as constructed.
	 */
	void setLabel(String str)
	{
		labels = new String[1];
		
		labels[0] = str;
	}
	
	MenuScreen(String[] labels, int itemCount) {
		this.labels = labels;
		this.itemCount = itemCount;
	}

	MenuScreen(String str, int itemCount) {
		labels = new String[1];
		labels[0] = str;
		this.itemCount = itemCount;
	}
}
