package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text in one or more fonts, wrapped at word ends to the width of the box.
 */
public class TextBox extends Container
{
    // Graphics.HCENTER (1) centres each line, Graphics.VCENTER (2) centres the text in the box
    public int alignment = 0;
    // Line advance; when 0 each line is as high as its tallest font
    public int lineHeight = 0;
    // Size of the laid out text
    public Rect textBounds = new Rect( 0, 0, 0, 0 );
    // 16.16 offset of the text, 0 or less
    public int scrollY = 0;

    private Vector runs = new Vector();   // TextFont and String of each addText
    private Vector pieces = new Vector(); // {TextFont, String, int[]{x, y}} of each laid out word

    public void clear()
    {
        runs.removeAllElements();
        scrollY = 0;
        end();
    }

    /* Adds text in a font after the text already there; '\n' starts a new line */
    public void addText( TextFont font, String text )
    {
        runs.addElement( font );
        runs.addElement( text );
        end();
    }

    /* Lays the text out again for the current width */
    public void end()
    {
        pieces.removeAllElements();
        Vector line = new Vector();
        int y = 0, width = 0, lineWidth = 0, lineHigh = 0;
        for( int r = 0; r < runs.size(); r += 2 )
        {
            TextFont font = (TextFont) runs.elementAt( r );
            String text = (String) runs.elementAt( r + 1 );
            int start = 0;
            for( int i = 0; i <= text.length(); i ++ )
            {
                char c = i < text.length() ? text.charAt( i ) : '\n';
                if( c != ' ' && c != '\n' )
                {
                    continue;
                }
                String word = text.substring( start, i );
                if( word.length() > 0 )
                {
                    if( lineWidth > 0 && lineWidth + font.stringWidth( word ) > bounds.width )
                    {
                        y += placeLine( line, lineWidth, lineHigh, y );
                        width = Math.max( width, lineWidth );
                        lineWidth = lineHigh = 0;
                    }
                    line.addElement( new Object[]{ font, word, new int[]{ lineWidth, 0 } } );
                    lineWidth += font.stringWidth( word );
                    lineHigh = Math.max( lineHigh, font.getHeight() );
                }
                if( c == ' ' && lineWidth > 0 )
                {
                    lineWidth += font.stringWidth( " " );
                }
                else if( c == '\n' && i < text.length() )
                {
                    y += placeLine( line, lineWidth, Math.max( lineHigh, font.getHeight() ), y );
                    width = Math.max( width, lineWidth );
                    lineWidth = lineHigh = 0;
                }
                start = i + 1;
            }
        }
        if( line.size() > 0 )
        {
            y += placeLine( line, lineWidth, lineHigh, y );
            width = Math.max( width, lineWidth );
        }
        textBounds.width = (short) width;
        textBounds.height = (short) y;
    }

    /* Moves the words of a line to their place and returns the line's advance */
    private int placeLine( Vector line, int lineWidth, int high, int y )
    {
        int x = ( alignment & Graphics.HCENTER ) != 0 ? ( bounds.width - lineWidth ) >> 1 : 0;
        for( int i = 0; i < line.size(); i ++ )
        {
            Object[] piece = (Object[]) line.elementAt( i );
            int[] at = (int[]) piece[2];
            at[0] += x;
            at[1] = y;
            pieces.addElement( piece );
        }
        line.removeAllElements();
        return lineHeight > 0 ? lineHeight : high;
    }

    /**
     * Scrolls the text by a 16.16 number of pixels, positive downwards.
     * @return false if the text could not move any further
     */
    public boolean scroll( int delta )
    {
        int old = scrollY;
        scrollY = Math.min( 0, Math.max( scrollY + delta, -Math.max( 0, textBounds.height - bounds.height ) << 16 ) );
        return scrollY != old;
    }

    public void paint( Graphics g )
    {
        int top = bounds.y + ( scrollY >> 16 );
        if( ( alignment & Graphics.VCENTER ) != 0 )
        {
            top += ( bounds.height - textBounds.height ) >> 1;
        }
        for( int i = 0; i < pieces.size(); i ++ )
        {
            Object[] piece = (Object[]) pieces.elementAt( i );
            TextFont font = (TextFont) piece[0];
            int[] at = (int[]) piece[2];
            int y = top + at[1];
            // only the lines that show inside the box
            if( y + font.getHeight() > bounds.y && y < bounds.y + bounds.height )
            {
                font.drawString( g, (String) piece[1], bounds.x + at[0], y, Game.textAnchor );
            }
        }
    }
}
