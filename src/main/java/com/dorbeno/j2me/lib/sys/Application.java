package com.dorbeno.j2me.lib.sys;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Application state shared by all parts of the game: the running MIDlet,
 * its display, the frame clock and the sounds.
 */
public final class Application
{
    // Object whose class opens the jar's resources
    public static Object gameApp;
    public static MIDlet midlet;
    public static Display display;

    // Length of the last frame in milliseconds, and in 16.16 seconds
    public static int frameTime;
    public static int frameDelta;

    public static boolean started = false;
    public static boolean paused = false;

    // What the MIDlet does before it ends: save, let go of its resources
    public static Runnable onExit;

    // Steps of loading done so far
    public static int progress = 0;

    static Vector sounds = new Vector();
    private static long lastTime = System.currentTimeMillis();

    public static void collectGarbage()
    {
        System.gc();
    }

    public static void updateProgress()
    {
        progress ++;
    }

    /* Starts the frame clock anew, so that a long load is not counted as a frame */
    public static void resetTimer()
    {
        lastTime = System.currentTimeMillis();
    }

    /* Measures the frame that has just passed; at most a fifth of a second counts */
    public static void tick()
    {
        long now = System.currentTimeMillis();
        // A gap of more than 200 ms counts as 200, so one stall can't move the game far in a
        // single step.
        frameTime = FixedPoint.min( (int) ( now - lastTime ), 200 );
        // A clock set back makes the gap negative. Such a frame counts as no time.
        if( frameTime < 0 )
        {
            frameTime = 0;
        }
        // Milliseconds to 16.16 seconds. 200 ms gives (200 << 16) / 1000 = 13107, about 0.2, and
        // 16 ms gives 1048.
        frameDelta = ( frameTime << 16 ) / 1000;
        lastTime = now;
    }

    public static void stopSounds()
    {
        for( int i = 0; i < sounds.size(); i ++ )
        {
            ( (Sound) sounds.elementAt( i ) ).stop();
        }
    }

    public static void exit()
    {
        // onExit must be set before exit is called. It runs while the MIDlet still has its
        // display.
        onExit.run();
        // Cleared before the MIDlet ends, so waits that watch started stop at once.
        started = false;
        midlet.notifyDestroyed();
    }
}
