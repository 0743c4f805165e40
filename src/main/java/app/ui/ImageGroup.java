package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A set of frames cut out of one or more images, as read by ImageSetLoader.
 */
public final class ImageGroup
{
    // Set when a frame has been drawn: the clip then holds that frame only
    public static boolean clipDirty = false;

    public int frameCount;
    int nextIndex;
    Vector names = new Vector(); // String: image file of each frame
    short[] data;                // x, y, width, height of each frame in its image
    byte[] imageIndexes;         // image of each frame, null when there is one image
    Image[] images;

    void addName( String name )
    {
        if( indexOfName( name ) < 0 )
        {
            names.addElement( name );
        }
    }

    int indexOfName( String name )
    {
        return names.indexOf( name );
    }

    void setRect( int frame, int x, int y, int width, int height )
    {
        data[frame << 2] = (short) x;
        data[( frame << 2 ) + 1] = (short) y;
        data[( frame << 2 ) + 2] = (short) width;
        data[( frame << 2 ) + 3] = (short) height;
    }

    void load()
    {
        for( int i = 0; i < images.length; i ++ )
        {
            if( images[i] == null )
            {
                images[i] = ImageSetLoader.loadImage( "/" + names.elementAt( i ) );
            }
        }
    }

    void unload()
    {
        for( int i = 0; i < images.length; i ++ )
        {
            images[i] = null;
        }
    }

    /* Draws a frame with its top left corner at x, y; the clip is left around the frame */
    public void drawFrame( Graphics g, int frame, int x, int y )
    {
        Image image = images[imageIndexes == null ? 0 : imageIndexes[frame]];
        if( image == null )
        {
            return;
        }
        g.setClip( x, y, frameWidth( frame ), frameHeight( frame ) );
        g.drawImage( image, x - data[frame << 2], y - data[( frame << 2 ) + 1], Graphics.TOP | Graphics.LEFT );
        clipDirty = true;
    }

    public int frameWidth( int frame )
    {
        return data[( frame << 2 ) + 2];
    }

    public int frameHeight( int frame )
    {
        return data[( frame << 2 ) + 3];
    }
}
