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
        Thread.sleep( 200 );
        assertEquals( "the line tension gauge shows on the right", 0xD6D500, Host.pixel( 232, 90 ) );
        int[] counters = { Host.DOWN, Host.RIGHT, Host.LEFT };
        int gauge = EnemyManager.gauge;
        Host.press( counters[EnemyManager.mode] );
        assertTrue( "pressing the arrow shown tires the fish", EnemyManager.gauge < gauge );

        int[][] positions = (int[][]) Host.field( fish, "positions" );
        positions[EnemyManager.current][1] = GameScene.aimPos[1] - ( 9 << 16 );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.state == 3;
            }
        } );
        int weight = fish.getWeight();
        assertTrue( "a small fish, 1 to 4 lb", weight >= 16 && weight < 80 );
        assertEquals( "recorded for the player", weight, EnemyManager.sumWeights( GameScene.competitorCatches[0] ) );

        Thread.sleep( 800 );
        Host.press( Host.FIRE );
        assertEquals( "fire casts again", 1, GameScene.state );
        Host.press( Host.RIGHT_SOFT );
        assertEquals( "back on the lake map", 0, GameScene.state );
    }
}
