package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A bar along the side of a ScrollPanel that shows how far its text is scrolled.
 */
public class ScrollBar extends Widget
{
    // How far the text can scroll, in pixels, and how far it is, in 16.16 pixels
    private int range;
    private int position;

    void setRange( int range )
    {
        this.range = range;
    }

    public void setPosition( int position )
    {
        this.position = position;
    }

    public void paint( Graphics g )
    {
        if( ImageGroup.clipDirty )
        {
            g.setClip( 0, 0, Game.screenWidth << 1, Game.screenHeight << 1 );
            ImageGroup.clipDirty = false;
        }
        int thumb = bounds.height >> 2;
        int y = bounds.y + ( range > 0 ? ( ( position >> 16 ) * ( bounds.height - thumb ) / range ) : 0 );
        g.setColor( 0x404040 );
        g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
        g.setColor( 0xFFFFFF );
        g.fillRect( bounds.x, y, bounds.width, thumb );
    }
}
