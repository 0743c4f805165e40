package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A one bit per pixel map, rows one after the other, the lowest bit of each byte first.
 */
public final class Mask
{
    public byte[] bits;
    public int width;
    public int height;

    /* Reads width x height bits from a resource */
    public byte[] loadBits( String resource, int width, int height )
    {
        byte[] data = new byte[( width * height + 7 ) >> 3];
        try
        {
            InputStream is = getClass().getResourceAsStream( resource );
            DataInputStream in = new DataInputStream( is );
            in.readFully( data );
            in.close();
        }
        catch( Exception e )
        {
            System.out.println( "** Failed loading mask " + resource + " **" );
        }
        return data;
    }

    /**
     * @param scale 16.16 size of a bit in map units
     * @param area the part of the map the bits cover
     */
    public void init( byte[] bits, int scale, int width, int height, Rect area )
    {
        this.bits = bits;
        this.width = width;
        this.height = height;
    }
}
