package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator, headless and in this JVM, and presses its keys.
 */
final class Host
{
    /**
     * Game keys as the device sends them. Digits go in as their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /* Starts GameApp and waits for its title screen */
    static void start() throws Exception
    {
        // One class loader, so the game's statics are the ones these tests read. The record store
        // lives in memory and ends with the JVM, and the 240x320 screen matches the map boatAt
        // uses.
        Headless.main( new String[]{ "--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory",
                "--propertiesjad", "src/main/midlet/MANIFEST.MF", "--quiet", "com.dorbeno.j2me.game.GameApp" } );
        waitFor( new Condition()
        {
            public boolean holds()
            {
                return Application.started;
            }
        } );
    }

    static void stop()
    {
        // Does nothing when no MIDlet runs, as when start failed.
        if( MIDletBridge.getMIDletAccess() != null )
        {
            Common.dispose();
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /* Presses and releases a key; the game has handled each in a frame when this returns */
    static void press( int key ) throws Exception
    {
        display().keyPressed( key );
        handled();
        // A key that ended the game leaves nothing to take the release.
        if( Application.started )
        {
            display().keyReleased( key );
            handled();
        }
    }

    /* Waits until the game's frame loop has taken every key event sent so far and has ended the frame that took them */
    static void handled() throws Exception
    {
        final boolean[] delivered = { false };
        // callSerially runs this on the event thread after the events queued before it, so
        // delivered means the keys reached the canvas.
        Application.display.callSerially( new Runnable()
        {
            public void run()
            {
                delivered[0] = true;
            }
        } );
        Object surface = frameLock();
        final java.util.Vector events = (java.util.Vector) field( surface, "events" );
        waitFor( new Condition()
        {
            public boolean holds()
            {
                // A game that has ended will take nothing more, so the wait ends.
                return !Application.started || delivered[0] && events.isEmpty();
            }
        } );
        // Empty on purpose. It blocks until a frame still running ends, because the loop holds
        // this lock for the whole frame.
        synchronized( surface )
        {
        }
    }

    /* The game's canvas: its frame loop holds its lock while it runs a frame, so state set under it is not raced */
    static Object frameLock() throws Exception
    {
        return field( app.ui.Game.class, "surface" );
    }

    static void press( int key, int times ) throws Exception
    {
        for( int i = 0; i < times; i ++ )
        {
            press( key );
        }
    }

    private static java.awt.image.BufferedImage screenImage()
    {
        return (java.awt.image.BufferedImage) ( (org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
                .getDevice().getDeviceDisplay().getDisplayImage() ).getImage();
    }

    /* The 0xRRGGBB colour the screen shows at a point */
    static int pixel( int x, int y )
    {
        // The mask drops the alpha byte.
        return screenImage().getRGB( x, y ) & 0xFFFFFF;
    }

    static void waitFor( Condition condition ) throws Exception
    {
        waitFor( condition, 10000 );
    }

    static void waitFor( Condition condition, long millis ) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while( !condition.holds() )
        {
            if( System.currentTimeMillis() > end )
            {
                // The error lists where the game stood, to show what it was stuck on.
                throw new AssertionError( "timed out; game state " + GameApp.state + ", scene " + GameScene.state + ", cast "
                        + field( GameScene.instance, "castPhase" ) + ", lure z " + GameScene.lurePos[2] + ", menu " + GameScreen.menuActive + ", paused " + app.ui.Game.paused );
            }
            // Polls every 20 ms until the deadline.
            Thread.sleep( 20 );
        }
    }

    /* The text a text box holds, all its runs one after the other */
    static String text( Object box ) throws Exception
    {
        java.util.Vector runs = (java.util.Vector) field( box, "runs" );
        StringBuffer text = new StringBuffer();
        // Only the odd entries of runs are read as text.
        for( int i = 1; i < runs.size(); i += 2 )
        {
            text.append( runs.elementAt( i ) );
        }
        return text.toString();
    }

    /* Starts the game and leaves the title for the main menu */
    static void toMainMenu() throws Exception
    {
        start();
        press( FIRE );
        waitFor( new Condition()
        {
            public boolean holds()
            {
                return GameApp.state == 1;
            }
        } );
    }

    /* From the main menu to the list of tournaments */
    static void toLevelList() throws Exception
    {
        press( FIRE );
        press( DOWN );
        press( FIRE );
        press( FIRE );
    }

    /* From the level list into the first day of the selected level, on the lake map */
    static void throughOffice() throws Exception
    {
        press( FIRE );
        press( FIRE );
        press( FIRE );
        press( FIRE );
        waitFor( new Condition()
        {
            public boolean holds()
            {
                return GameApp.state == 2;
            }
        } );
    }

    /* Ends the day on the map with the cheat's catch, and goes to the weigh-in */
    static void endDay() throws Exception
    {
        // Set directly, so the '8' key gives the cheat's catch.
        MainScreen.cheatEntered = true;
        press( '8' );
        toResults();
    }

    /* Waits for the day-over popup to take keys, and leaves it for the weigh-in */
    static void toResults() throws Exception
    {
        waitFor( new Condition()
        {
            public boolean holds() throws Exception
            {
                // A FIRE sent while gameOverDelay is above 0 would be lost.
                return GameScene.state == 8 && ( (Integer) field( GameScene.instance, "gameOverDelay" ) ).intValue() == 0;
            }
        } );
        press( FIRE );
    }

    /* From the results of a day the player made the cut in to the lake map of the next day, through the shop */
    static void toNextDay() throws Exception
    {
        press( FIRE );
        press( FIRE );
        press( FIRE );
        leaveShop();
    }

    /* From the shop's greeting out of the shop, to the lake map */
    static void leaveShop() throws Exception
    {
        press( FIRE );
        press( RIGHT_SOFT );
        press( FIRE );
        press( FIRE );
    }

    /* Plays the first three days of the selected level with the cheat's catch, to the final's lake map */
    static void toFinalDay() throws Exception
    {
        throughOffice();
        // Three days are played. The final is the fourth.
        for( int day = 0; day < 3; day ++ )
        {
            endDay();
            toNextDay();
        }
    }

    /* What the weigh-in screen shows: its title and its text */
    static String office() throws Exception
    {
        return text( field( WeighInScreen.class, "topPanel" ) ) + "|" + text( field( WeighInScreen.class, "textPanel" ) );
    }

    static Object screen()
    {
        return MainScreen.instance.currentScreen;
    }

    static void set( Object owner, String name, Object value ) throws Exception
    {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = type.getDeclaredField( name );
        f.setAccessible( true );
        synchronized( frameLock() )
        {
            // A static field takes null as its owner.
            f.set( owner instanceof Class ? null : owner, value );
        }
    }

    /* Puts the boat at a place of the 240x320 lake map */
    static void boatAt( int x, int y ) throws Exception
    {
        // The outer lock keeps all four changes in one gap between frames. Java monitors are
        // reentrant, so set takes it again without blocking.
        synchronized( frameLock() )
        {
            set( GameScene.class, "boatX", new Integer( x << 16 ) );
            set( GameScene.class, "boatY", new Integer( y << 16 ) );
            set( GameScene.class, "boatVelX", new Integer( 0 ) );
            set( GameScene.class, "boatVelY", new Integer( 0 ) );
        }
    }

    /* Starts a tournament's first day and fishes at the spot of Rocky Point, ready to cast */
    static void toFishing() throws Exception
    {
        toMainMenu();
        toLevelList();
        throughOffice();
        boatAt( 160, 148 );
        // FIRE begins fishing at this spot.
        press( FIRE );
    }

    /* Casts and waits for the lure to land */
    static void cast() throws Exception
    {
        press( FIRE );
        waitFor( new Condition()
        {
            public boolean holds()
            {
                return GameScene.state == 2;
            }
        } );
    }

    /* Brings a small fish, which the first lure attracts, to the lure that has landed, and waits for the bite */
    static void bite() throws Exception
    {
        EnemyManager fish = GameScene.instance.enemyManager;
        int[] types = (int[]) field( fish, "types" );
        int[][] positions = (int[][]) field( fish, "positions" );
        int[] states = (int[]) field( fish, "states" );
        synchronized( frameLock() )
        {
            for( int i = 0; i < types.length; i ++ )
            {
                // Only the first matching fish is moved, to the lure's x and y.
                if( types[i] == 2 && states[i] == 0 )
                {
                    positions[i][0] = GameScene.lurePos[0];
                    positions[i][1] = GameScene.lurePos[1];
                    break;
                }
            }
        }
        waitFor( new Condition()
        {
            public boolean holds()
            {
                return EnemyManager.biting;
            }
        } );
    }

    /* Casts, gets a bite and strikes */
    static void hook() throws Exception
    {
        cast();
        bite();
        press( DOWN );
        // A missed strike fails here rather than later in the test.
        if( !EnemyManager.hooked )
        {
            throw new AssertionError( "not hooked" );
        }
    }

    /* Reads a field, private or not, of an object or (with a class) a static one */
    static Object field( Object owner, String name ) throws Exception
    {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        while( true )
        {
            try
            {
                Field f = type.getDeclaredField( name );
                f.setAccessible( true );
                return f.get( owner instanceof Class ? null : owner );
            }
            catch( NoSuchFieldException e )
            {
                // Fields declared in a superclass are found too. When Object's parent is reached,
                // the last failure is thrown.
                type = type.getSuperclass();
                if( type == null )
                {
                    throw e;
                }
            }
        }
    }
}
