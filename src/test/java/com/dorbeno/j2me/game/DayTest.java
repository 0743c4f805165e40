/*
 * Plays a first day without catching anything. The clock must start, and rivals pushed to fish at
 * once must land catches that drop the player below first place. The ticker must show the
 * standings and a cut. With the clock then set one second short of the limit, the day ends, and
 * the fishless player is knocked out and sent back to the challenge list.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DayTest extends GameTest
{
    @Test
    public void clockRivalsTimeUpAndAWeighInThatEliminates() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        // the clock runs
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameScene.elapsedSeconds >= 1;
            }
        } );

        final int[] timers = (int[]) Host.field( GameScene.class, "competitorTimers" );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                // Each poll sets every competitor timer from index 1 up to 1, so the rivals act at
                // once instead of waiting; index 0 is left as it is.
                for( int k = 1; k < timers.length; k ++ )
                {
                    timers[k] = 1;
                }
                return EnemyManager.sumWeights( GameScene.competitorCatches[GameScene.competitorCatches.length - 1] ) > 0
                        && EnemyManager.sumWeights( GameScene.competitorCatches[1] ) > 0;
            }
        } );
        assertTrue( "the player with no fish is not first", GameScene.rank > 1 );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds() throws Exception
            {
                for( int k = 1; k < timers.length; k ++ )
                {
                    timers[k] = 1;
                }
                String ticker = (String) Host.field( GameScene.class, "tickerText" );
                return ticker.startsWith( "Rookie Cup standings...  You: " ) && ticker.indexOf( "Cut: " ) > 0;
            }
        } );

        synchronized( Host.frameLock() )
        {
            // One second short of getTimeLimit lets the game's own clock end the day, unlike
            // endDay, which ends it with the cheat key.
            GameScene.elapsedSeconds = WeighInScreen.getTimeLimit() - 1;
        }
        Host.toResults();
        assertSame( MainScreen.gameScreen, Host.screen() );
        String results = Host.office();
        assertTrue( results, results.startsWith( "DAY 1|Fish caught: 0 fish\nTotal weight: 0 lb\n\nYour place: " ) );
        assertTrue( results, results.indexOf( "Winnings: $0" ) > 0 );

        Host.press( Host.FIRE );
        assertTrue( Host.office(), Host.office().startsWith( "GAME OVER|\nYou were knocked out in\n\n" ) );
        Host.press( Host.FIRE );
        assertSame( MainScreen.challengeList, Host.screen() );
        assertEquals( 1, GameApp.state );
    }
}
