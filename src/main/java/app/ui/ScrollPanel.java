package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that scrolls inside the panel, with a bar showing where it is.
 */
public class ScrollPanel extends Container
{
    public TextBox text = new TextBox();
    public ScrollBar scrollBar = new ScrollBar();

    /* Fits the text and the bar into the panel */
    public void layout()
    {
        scrollBar.bounds.width = (short) Game.scaleX( 4 );
        scrollBar.bounds.x = (short) ( bounds.x + bounds.width - scrollBar.bounds.width );
        scrollBar.bounds.y = bounds.y;
        scrollBar.bounds.height = bounds.height;
        text.bounds.x = bounds.x;
        text.bounds.y = bounds.y;
        text.bounds.width = (short) ( bounds.width - ( scrollBar.bounds.width << 1 ) );
        text.bounds.height = bounds.height;
        text.end();
        scrollBar.setRange( text.textBounds.height - bounds.height );
        scrollBar.setPosition( -text.scrollY );
    }

    public void paint( Graphics g )
    {
        text.paint( g );
        if( text.textBounds.height > bounds.height )
        {
            scrollBar.paint( g );
        }
    }
}
