package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text aligned inside its bounds, which may be wider than the text.
 */
public class ValueText extends TextItem
{
    private int align;

    /**
     * @param align Graphics.HCENTER (1) centres the text, otherwise it is left aligned
     */
    public ValueText( int align, TextFont font, String text )
    {
        super( font, text );
        this.align = align;
    }

    public void paint( Graphics g )
    {
        int x = bounds.x;
        if( ( align & Graphics.HCENTER ) != 0 )
        {
            x += ( bounds.width - font.stringWidth( text ) ) >> 1;
        }
        font.drawString( g, text, x, bounds.y, Game.textAnchor );
    }
}
