/*
 * Checks striking after Host.bite brings a fish to the landed lure. With no key pressed, the bite
 * ends unhooked and the spat-hook message timer runs. With down pressed during a second bite, the
 * fish is hooked and the scene stays in state 2.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BiteTest extends GameTest
{
    @Test
    public void aBiteUnstruckSpitsTheHookAStruckOneIsHooked() throws Exception
    {
        Host.toFishing();
        Host.cast();
        Host.bite();
        assertFalse( EnemyManager.hooked );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return !EnemyManager.biting;
            }
        } );
        assertFalse( "spat the hook", EnemyManager.hooked );
        assertTrue( "its message shows", EnemyManager.messageTimer > 0 );

        Host.bite();
        Host.press( Host.DOWN );
        assertTrue( EnemyManager.hooked );
        assertEquals( 2, GameScene.state );
    }
}
