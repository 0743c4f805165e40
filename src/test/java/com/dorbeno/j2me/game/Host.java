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
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /* Starts GameApp and waits for its title screen */
    static void start() throws Exception
    {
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
        if( MIDletBridge.getMIDletAccess() != null )
        {
            Common.dispose();
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /* Presses and releases a key, giving the game a few frames for each */
    static void press( int key ) throws InterruptedException
    {
        display().keyPressed( key );
        Thread.sleep( 120 );
        display().keyReleased( key );
        Thread.sleep( 120 );
    }

    static void press( int key, int times ) throws InterruptedException
    {
        for( int i = 0; i < times; i ++ )
        {
            press( key );
        }
    }

    static void waitFor( Condition condition ) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while( !condition.holds() )
        {
            if( System.currentTimeMillis() > end )
            {
                throw new AssertionError( "timed out" );
            }
            Thread.sleep( 20 );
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
                type = type.getSuperclass();
                if( type == null )
                {
                    throw e;
                }
            }
        }
    }
}
