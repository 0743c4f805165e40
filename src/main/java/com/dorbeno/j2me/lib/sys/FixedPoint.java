package com.dorbeno.j2me.lib.sys;

/**
 * 16.16 fixed point arithmetic: 65536 is 1.0. Angles run 256.0 to a full turn.
 */
public final class FixedPoint
{
    // sin of each whole angle unit, 256 to a full turn
    private static int[] sines;

    /* Converts a decimal such as "-0.05" or "400" to 16.16, truncating toward zero */
    public static int parse( String text )
    {
        // The sign is taken off and put back at the end, because parseInt of "-0" would lose it.
        // That way the fraction is negated too.
        boolean negative = text.startsWith( "-" );
        int dot = text.indexOf( '.' );
        String whole = text.substring( negative ? 1 : 0, dot < 0 ? text.length() : dot );
        // For "400" this gives 400 << 16 = 26214400.
        long value = (long) Integer.parseInt( whole ) << 16;
        if( dot >= 0 )
        {
            String fraction = text.substring( dot + 1 );
            long scale = 1;
            for( int i = 0; i < fraction.length(); i ++ )
            {
                // The scale is ten to the number of fraction digits, so leading zeros count.
                // "-0.05" has fraction "05" and scale 100, and gives -((5 << 16) / 100) = -3276.
                scale *= 10;
            }
            value += ( Long.parseLong( fraction ) << 16 ) / scale;
        }
        return (int) ( negative ? -value : value );
    }

    public static int mul( int a, int b )
    {
        // The product is taken in long so it doesn't overflow before the shift. mul(2 << 16, 3 <<
        // 16) = 6 << 16.
        return (int) ( ( (long) a * b ) >> 16 );
    }

    public static int div( int a, int b )
    {
        // Shifted in long so a large a keeps its bits. A b of 0 throws ArithmeticException.
        return (int) ( ( (long) a << 16 ) / b );
    }

    /* Sine of a 16.16 angle, 256.0 to a full turn */
    public static int sin( int angle )
    {
        if( sines == null )
        {
            sines = new int[256];
            for( int i = 0; i < 256; i ++ )
            {
                // Entry i is the sine of i * 2π / 256, so entry 64 is 65536 (1.0). The table is
                // built on the first call only.
                sines[i] = (int) ( Math.sin( i * Math.PI / 128 ) * 65536 );
            }
        }
        // The fraction of the angle is dropped. The mask wraps any angle, negative ones too, into
        // one turn: -1.0 gives entry 255.
        return sines[( angle >> 16 ) & 255];
    }

    /* Square root of a 16.16 value */
    public static int sqrt( int x )
    {
        if( x <= 0 )
        {
            return 0;
        }
        // Scaling by 2^16 first makes the root come out in 16.16. For 4.0, n = 4 << 32 and the
        // root is 2 << 16.
        long n = (long) x << 16;
        long root = (long) Math.sqrt( n );
        // These two loops correct the rounding of Math.sqrt, so the result is the exact floor of
        // the root.
        while( root * root > n )
        {
            root --;
        }
        while( ( root + 1 ) * ( root + 1 ) <= n )
        {
            root ++;
        }
        return (int) root;
    }

    public static int max( int a, int b )
    {
        return a > b ? a : b;
    }

    public static short max( short a, short b )
    {
        return a > b ? a : b;
    }

    public static int min( int a, int b )
    {
        return a < b ? a : b;
    }
}
