package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a FocusPanel, showing its content widget; it may open a target screen.
 */
public class Button extends Widget
{
    public Widget content;
    public Container owner;
    public Container target;
    public boolean selectable;
    // Whether the item is one of the list's choices rather than its title
    public boolean visible;

    public Button( boolean selectable )
    {
        this.selectable = selectable;
        this.visible = selectable;
    }

    public Button( Container target )
    {
        this( true );
        this.target = target;
    }

    /* Takes the size of the content */
    public void reset()
    {
        bounds.width = content.bounds.width;
        bounds.height = content.bounds.height;
    }

    public void paint( Graphics g )
    {
        content.bounds.x = bounds.x;
        content.bounds.y = bounds.y;
        content.layout();
        content.paint( g );
    }
}
