package app.ui;

import javax.microedition.lcdui.Graphics;

/**
* Base class of all elements laid out on the screen which need
* to 'paint' themselves.
*/
public abstract class Widget
{
    // The structural position and size of the item.
    public Rect bounds = new Rect( 0, 0, Game.screenWidth, Game.screenHeight );

    /* Hook for subclasses; does nothing by default. */
    public void layout()
    {
    }

    /**
     * Drawn with bounds as they are at paint time; WeightedPanel swaps in absolute, clipped bounds
     * for this call.
     */
    public abstract void paint( Graphics g );
}
