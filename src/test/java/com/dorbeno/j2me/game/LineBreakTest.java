/*
 * Covers two ways a hooked fish gets away: tension pushed past the limit and a fish too heavy for
 * the line. Each case waits for result state 5 with the fish unhooked, then compares the result
 * message.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineBreakTest extends GameTest
{
    /**
     * Blocks until the scene reaches state 5, then requires that no fish is still hooked.
     */
    private static void waitForResult() throws Exception
    {
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.state == 5;
            }
        } );
        assertFalse( EnemyManager.hooked );
    }

    @Test
    public void fullTensionBreaksTheLineAnOverstressedLineSnaps() throws Exception
    {
        Host.toFishing();
        Host.hook();
        synchronized( Host.frameLock() )
        {
            // 99 in 16.16 fixed point, one unit below the 100 << 16 the assertion expects once the
            // game raises it.
            GameScene.lineTension = 99 << 16;
        }
        waitForResult();
        assertTrue( GameScene.lineTension >= 100 << 16 );
        assertEquals( "It got away!", Host.field( GameScene.class, "resultMessage" ) );

        Host.press( Host.FIRE );
        assertEquals( 1, GameScene.state );
        Host.hook();
        int[] weights = (int[]) Host.field( GameScene.instance.enemyManager, "weights" );
        synchronized( Host.frameLock() )
        {
            // Weights are in sixteenths of a pound, so 20 << 4 = 320 is a 20 lb fish.
            weights[EnemyManager.current] = 20 << 4;
        }
        waitForResult();
        assertEquals( "a 20 lb fish on 5 lb line", "The line snapped!", Host.field( GameScene.class, "resultMessage" ) );
    }
}
