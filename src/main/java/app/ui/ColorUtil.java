package app.ui;

public final class ColorUtil
{
    /* Mixes two 0xRRGGBB colours: t = 0 gives a, t = 1.0 (16.16) gives b */
    public static int blend( int t, int a, int b )
    {
        int color = 0;
        for( int shift = 0; shift <= 16; shift += 8 )
        {
            int ca = ( a >> shift ) & 255;
            int cb = ( b >> shift ) & 255;
            color |= ( ca + ( ( ( cb - ca ) * t ) >> 16 ) ) << shift;
        }
        return color;
    }
}
