/*
 * Plays one cast from aiming to reeling back. The lure must land where it was aimed, on the water
 * and in front of the boat. Then rodLevel is set to 4, and the lure must land more than 2.0 (2 <<
 * 16) further out than with the starting rod.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CastTest extends GameTest
{
    @Test
    public void aimCastLandAndABetterRodCastsFurther() throws Exception
    {
        Host.toFishing();
        assertEquals( 1, GameScene.state );
        Host.press( Host.LEFT );
        assertTrue( "aimed left", GameScene.aimPos[0] < 5 << 16 );
        int aim = GameScene.aimPos[0];
        Host.cast();
        assertEquals( "the lure lies on the water", 0, GameScene.lurePos[2] );
        assertEquals( "where it was aimed", aim, GameScene.lurePos[0] );
        int plainRod = GameScene.lurePos[1];
        assertTrue( "out in front of the boat", plainRod > GameScene.aimPos[1] );

        // Fire is held rather than pressed, so frames keep seeing it down until the scene reaches
        // state 4. Only then is it released, and handled() waits until that release has been
        // taken.
        Host.display().keyPressed( Host.FIRE );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.state == 4;
            }
        } );
        Host.display().keyReleased( Host.FIRE );
        Host.handled();
        Host.press( Host.FIRE );
        assertEquals( "reeled back with no fish: cast again", 1, GameScene.state );

        Host.set( GameScene.class, "rodLevel", new Integer( 4 ) );
        Host.cast();
        assertTrue( "the best rod casts further", GameScene.lurePos[1] > plainRod + ( 2 << 16 ) );
    }
}
