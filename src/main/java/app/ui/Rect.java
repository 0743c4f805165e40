/*
 * Holds a screen rectangle as four public shorts that layout and painting code change in place.
 */
package app.ui;

/**
 * A rectangle on the screen.
 */
public final class Rect
{
    public short x, y, width, height;

    public Rect( int x, int y, int width, int height )
    {
        // Each cast keeps only the low 16 bits, so values outside -32768 to 32767 wrap.
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
