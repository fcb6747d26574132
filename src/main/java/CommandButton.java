/*
 * Pre-renders a Command's label in the small monospace font into an image 36 pixels wide and one
 * text line tall, then draws that image as a soft-key button on the bottom row. Priority 2 anchors
 * it bottom-left at x 0, y 64, and every other priority anchors it bottom-right at x 96, y 64.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CommandButton
{
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Image image;
    Command command;
    int priority;

    CommandButton(Command cmd)
    {
        command = cmd;
        priority = cmd.getPriority();
       
            image = Image.createImage(36, font.getHeight());
            Graphics g = image.getGraphics();
            g.setColor(0, 0, 0);
            g.setFont(font);

            // The label is aligned to the same side as the button, so the text ends up at the
            // screen's outer edge.
            if (priority == 2) {
                g.drawString(cmd.getLabel(), 0, 1, Graphics.TOP | Graphics.LEFT);
            	
            } else {
                g.drawString(cmd.getLabel(), 36, 1, Graphics.TOP | Graphics.RIGHT);
            }
       
    }

    void drawButton(Graphics g) {
        if (priority == 2) {
            g.drawImage(image, 0, 64, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(image, 96, 64, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
