/*
 * Plays one catch from hook to weigh-in and then leaves to the lake map. The test hooks a fish,
 * waits for the tension gauge to be drawn and presses the arrow that counters the current lunge.
 * It then moves the fish to the boat, checks the recorded weight, casts again and returns to the
 * map. Writes to game state are made under the frame lock so the game loop never sees a
 * half-written position.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LandTest extends GameTest
{
    @Test
    public void counterALungeThenLandTheFishItsWeightIsRecorded() throws Exception
    {
        Host.toFishing();
        Host.hook();
        EnemyManager fish = GameScene.instance.enemyManager;
        // the line tension gauge shows on the right
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return Host.pixel( 232, 90 ) == 0xD6D500;
            }
        } );
        // Indexed by EnemyManager.mode, so mode 0 wants DOWN, mode 1 RIGHT and mode 2 LEFT.
        int[] counters = { Host.DOWN, Host.RIGHT, Host.LEFT };
        int gauge = EnemyManager.gauge;
        Host.press( counters[EnemyManager.mode] );
        assertTrue( "pressing the arrow shown tires the fish", EnemyManager.gauge < gauge );

        // aimPos is in the same 16.16 fixed point as the positions, so the offset puts the fish 9
        // whole units from the aim point, at the boat.
        int[][] positions = (int[][]) Host.field( fish, "positions" );
        synchronized( Host.frameLock() )
        {
            positions[EnemyManager.current][1] = GameScene.aimPos[1] - ( 9 << 16 );
        }
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.state == 3;
            }
        } );
        int weight = fish.getWeight();
        // Weights count sixteenths of a pound, so 16 up to 79 means from 1 lb up to under 5 lb.
        assertTrue( "a small fish, 1 to 4 lb", weight >= 16 && weight < 80 );
        // competitorCatches[0] holds the player's catches, and with one fish caught their sum
        // equals this weight.
        assertEquals( "recorded for the player", weight, EnemyManager.sumWeights( GameScene.competitorCatches[0] ) );

        // FIRE is pressed only after lureVel[2] reaches zero, so the cast is not tried while the
        // lure is still moving.
        final int[] lureVel = (int[]) Host.field( GameScene.class, "lureVel" );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return lureVel[2] == 0;
            }
        } );
        Host.press( Host.FIRE );
        assertEquals( "fire casts again", 1, GameScene.state );
        Host.press( Host.RIGHT_SOFT );
        assertEquals( "back on the lake map", 0, GameScene.state );
    }
}
