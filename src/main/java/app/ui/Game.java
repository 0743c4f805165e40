package app.ui;

import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game, and the engine that runs the current one: the full screen
 * canvas, the frame loop and the keys.
 *
 * Keys are kept as bits: 1 up, 2 left, 4 right, 8 down, 0x10 fire, digit n as
 * 1 << (4 + n) (0x200 is '5', 0x1000 is '8'), 0x8000 the left and 0x10000 the right softkey.
 */
public abstract class Game
{
    public static int screenWidth;
    public static int screenHeight;
    // 16.16 size of the screen against the 240x320 the game is designed for
    public static int scale = 65536;
    public static int textAnchor = Graphics.TOP | Graphics.LEFT;

    // Key bits down in this frame and in the last one
    public static int keys;
    public static int lastKeys;
    // Key bits still held down
    private static int held;

    // The game was interrupted and has not yet shown its pause menu
    public static boolean paused = false;
    // Set while the screens are being built, so that nothing half built is painted
    public static boolean skipPaint = false;

    // The key code the engine gives the left softkey
    public static final int LEFT_SOFTKEY = -202;

    public boolean initialized = false;

    private static Game current;
    private static Surface surface;

    /* Creates the full screen canvas, shows it and starts the frame loop */
    public static void open( Display display )
    {
        surface = new Surface();
        screenWidth = surface.getWidth();
        screenHeight = surface.getHeight();
        scale = ( screenHeight << 16 ) / 320;
        display.setCurrent( surface );
        new Thread( surface ).start();
    }

    /* Stops the frame loop */
    public static void close()
    {
        surface.running = false;
    }

    public static int scaleX( int x )
    {
        return x * screenWidth / 240;
    }

    public static int scaleY( int y )
    {
        return y * screenHeight / 320;
    }

    public static void repaint()
    {
        surface.repaint();
    }

    /* Ends the pause and forgets the keys held */
    public static void flush()
    {
        paused = false;
        clearKeys();
    }

    /* Forgets every key: a held key counts again only when pressed anew */
    public static void clearKeys()
    {
        keys = 0;
        lastKeys = 0;
        held = 0;
    }

    /* Makes the screen the one that is updated, painted and given the keys */
    public static void setDisplay( Game screen )
    {
        current = screen;
        clearKeys();
        repaint();
    }

    /* A fish bites: the backlight flashes */
    public static void onFishBite()
    {
        Application.display.flashBacklight( 200 );
    }

    protected abstract void update();

    public abstract void paint( Graphics g );

    public void onKeyPressed( int key )
    {
        int bits = surface.bitsOf( key );
        held |= bits;
        keys |= bits;
        // every press counts as a new one, even if the key was down in the last frame
        lastKeys &= ~bits;
    }

    public void onKeyReleased( int key )
    {
        held &= ~surface.bitsOf( key );
    }

    /**
     * The canvas: it turns key events into calls on the current screen, made
     * from its frame loop one frame after the other.
     */
    private static final class Surface extends Canvas implements Runnable
    {
        boolean running = true;
        private Vector events = new Vector(); // int[]{ key code, 1 pressed or 0 released }

        Surface()
        {
            setFullScreenMode( true );
        }

        int bitsOf( int key )
        {
            if( key == LEFT_SOFTKEY )
            {
                return 0x8000;
            }
            if( key == -7 || key == -22 )
            {
                return 0x10000;
            }
            int bits = key >= '1' && key <= '9' ? 1 << ( 4 + key - '0' ) : 0;
            try
            {
                switch( getGameAction( key ) )
                {
                    case UP: return bits | 1;
                    case LEFT: return bits | 2;
                    case RIGHT: return bits | 4;
                    case DOWN: return bits | 8;
                    case FIRE: return bits | 0x10;
                }
            }
            catch( IllegalArgumentException e )
            {
            }
            return bits;
        }

        protected void keyPressed( int key )
        {
            // the phones' left softkey codes become one code
            if( key == -6 || key == -21 )
            {
                key = LEFT_SOFTKEY;
            }
            events.addElement( new int[]{ key, 1 } );
        }

        protected void keyReleased( int key )
        {
            if( key == -6 || key == -21 )
            {
                key = LEFT_SOFTKEY;
            }
            events.addElement( new int[]{ key, 0 } );
        }

        protected void hideNotify()
        {
            paused = true;
            Application.paused = true;
        }

        protected void showNotify()
        {
            Application.paused = false;
        }

        // the loop's work on a frame and painting never run at the same time
        protected synchronized void paint( Graphics g )
        {
            g.setClip( 0, 0, screenWidth, screenHeight );
            ImageGroup.clipDirty = false;
            if( current == null )
            {
                g.setColor( 0 );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                return;
            }
            current.paint( g );
        }

        private void frame()
        {
            if( Application.started && current != null && current.initialized )
            {
                Application.tick();
                while( events.size() > 0 )
                {
                    int[] event = (int[]) events.elementAt( 0 );
                    events.removeElementAt( 0 );
                    if( event[1] == 1 )
                    {
                        current.onKeyPressed( event[0] );
                    }
                    else
                    {
                        current.onKeyReleased( event[0] );
                    }
                }
                current.update();
                lastKeys = keys;
                keys = held;
            }
        }

        public void run()
        {
            while( running )
            {
                long start = System.currentTimeMillis();
                synchronized( this )
                {
                    frame();
                }
                repaint();
                serviceRepaints();
                try
                {
                    Thread.sleep( Math.max( 1, 40 - (int) ( System.currentTimeMillis() - start ) ) );
                }
                catch( InterruptedException e )
                {
                }
            }
        }
    }
}
