/*
 * Exercises the lake map: turning the boat one heading at a time, driving north until land stops
 * it, and starting fishing from a spot in reach. Boat fields are read by name and hold 16.16 fixed
 * point, so boat() shifts them down to whole map units. Keys are pressed and released on the
 * emulated display, and the game's own frames move the boat between them.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest extends GameTest
{
    /**
     * Reads boatX or boatY and drops the 16 fractional bits.
     */
    private static int boat( String axis ) throws Exception
    {
        return ( (Integer) Host.field( GameScene.class, "boat" + axis ) ).intValue() >> 16;
    }

    /* Holds a key until the boat turns one heading */
    private static void turnUntil( int key, int heading ) throws Exception
    {
        final GameScene scene = GameScene.instance;
        // Keeping the frame from before the press lets the wait end on the first change, so the
        // key is held for exactly one turn.
        final Object before = Host.field( scene, "boatFrame" );
        Host.display().keyPressed( key );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds() throws Exception
            {
                return !before.equals( Host.field( scene, "boatFrame" ) );
            }
        } );
        Host.display().keyReleased( key );
        assertEquals( new Integer( heading ), Host.field( scene, "boatFrame" ) );
    }

    @Test
    public void turnDriveStopAtLandAndStartFishingOnlyAtASpot() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        GameScene scene = GameScene.instance;
        assertEquals( "starts heading north", 8, Host.field( scene, "boatFrame" ) );
        // Frame 8 is north, as asserted above; forcing 0 makes the turns cross the wrap between 0
        // and 15.
        Host.set( scene, "boatFrame", new Integer( 0 ) );
        // From 0, RIGHT reaches 15, and LEFT from 15 comes back to 0.
        turnUntil( Host.RIGHT, 15 );
        turnUntil( Host.LEFT, 0 );

        // Starts at (200, 40) and points the boat north with frame 8.
        Host.boatAt( 200, 40 );
        Host.set( scene, "boatFrame", new Integer( 8 ) );
        Host.display().keyPressed( Host.UP );
        // held, the boat moves on every frame until land stops it
        Host.waitFor( new Host.Condition()
        {
            public boolean holds() throws Exception
            {
                // The wait ends once the boat is north of its start and its Y velocity is zero,
                // meaning land has stopped it.
                return boat( "Y" ) < 40 && Host.field( GameScene.class, "boatVelY" ).equals( new Integer( 0 ) );
            }
        } );
        Host.display().keyReleased( Host.UP );
        Host.handled();
        // Land stops the boat between Y 4 and 9, and driving straight north leaves X at 200.
        assertTrue( "drove north up to the land border", boat( "Y" ) < 10 && boat( "Y" ) >= 4 );
        assertEquals( 200, boat( "X" ) );

        Host.press( Host.FIRE );
        assertEquals( "open water: fire does nothing", 0, GameScene.state );
        // In open water currentSpot reads 4 and FIRE leaves the state at 0.
        assertEquals( 4, GameScene.currentSpot );

        // At (68, 60) spot 0 comes in reach; the scene updates currentSpot on a later frame, hence
        // the wait.
        Host.boatAt( 68, 60 );
        // Willow Cove is in reach
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.currentSpot == 0;
            }
        } );
        Host.press( Host.FIRE );
        assertEquals( "fishing, ready to cast", 1, GameScene.state );
        assertTrue( ( (int[][]) Host.field( scene.enemyManager, "positions" ) ).length > 0 );
    }
}
