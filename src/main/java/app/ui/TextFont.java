package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font: one frame of an image set for each character it has.
 */
public final class TextFont
{
    private ImageGroup glyphs;
    // The character of each frame, as logged by the loader
    private String characters;

    public int charSpacing = 0;
    public int lineSpacing = 0;
    public int offsetY = 0;

    public TextFont( ImageSetLoader loader, String setName )
    {
        glyphs = loader.getSet( setName );
        characters = ImageSetLoader.log;
    }

    public short getHeight()
    {
        return (short) ( glyphs.frameHeight( 0 ) + lineSpacing );
    }

    /* Width of a character: its frame, or a third of the height for one the font lacks, such as space */
    private int charWidth( char c )
    {
        int frame = characters.indexOf( c );
        return ( frame < 0 ? glyphs.frameHeight( 0 ) / 3 : glyphs.frameWidth( frame ) ) + charSpacing;
    }

    public short stringWidth( String text )
    {
        int width = 0;
        for( int i = 0; i < text.length(); i ++ )
        {
            width += charWidth( text.charAt( i ) );
        }
        return (short) width;
    }

    /* Draws the text with its top left corner at x, y */
    public void drawString( Graphics g, String text, int x, int y, int anchor )
    {
        for( int i = 0; i < text.length(); i ++ )
        {
            char c = text.charAt( i );
            int frame = characters.indexOf( c );
            if( frame >= 0 )
            {
                glyphs.drawFrame( g, frame, x, y + offsetY );
            }
            x += charWidth( c );
        }
    }
}
