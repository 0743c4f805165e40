package com.dorbeno.j2me.lib.sys;

/**
 * Helpers for 3 component 16.16 vectors.
 */
public final class VecMath
{
    /* Dot product */
    public static int dot( int[] a, int[] b )
    {
        // Each product is shifted on its own before the sum. Both arrays need at least three
        // elements.
        return FixedPoint.mul( a[0], b[0] ) + FixedPoint.mul( a[1], b[1] ) + FixedPoint.mul( a[2], b[2] );
    }

    /* Copies the three components of src into dst */
    public static void copy( int[] dst, int[] src )
    {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }
}
