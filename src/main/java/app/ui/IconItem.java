/*
 * Draws one ImageGroup frame as a widget; bounds take that frame's size once, so changing frame
 * later does not resize it.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of an image set.
 */
public class IconItem extends Widget
{
    private ImageGroup group;
    public int frame;

    public IconItem( ImageGroup group, int frame )
    {
        this.group = group;
        this.frame = frame;
        bounds.width = (short) group.frameWidth( frame );
        bounds.height = (short) group.frameHeight( frame );
    }

    public void paint( Graphics g )
    {
        group.drawFrame( g, frame, bounds.x, bounds.y );
    }
}
