/*
 * Abstract drawable item chained in a singly linked list through next; subclasses implement render
 * and refresh.
 */
import javax.microedition.lcdui.Graphics;

public abstract class ScreenItem
{
    int distance;    

    int sideOffset;
    

    ScreenItem next;
    
    int flags = 0;
 
    abstract void render(Graphics aGraphics);

    abstract void refresh();

}
