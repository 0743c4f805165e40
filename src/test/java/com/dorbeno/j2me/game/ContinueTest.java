/*
 * Quits a tournament on its second day, then wipes the game state held in memory. Continuing from
 * the main menu must then bring back all of it: day, clock, money, owned tackle, rank, every
 * rival's catches and the boat's place, with the in-game menu closed.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest extends GameTest
{
    @Test
    public void aTournamentQuitOnItsSecondDayIsContinuedAsItWas() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        Host.endDay();
        Host.toNextDay();
        Host.boatAt( 120, 200 );
        int[][] catches = GameScene.competitorCatches;
        int rank;
        // Changes are made under the canvas lock so that no frame runs halfway through them. The
        // rank is read in the same block, so it matches the catches as they stand.
        synchronized( Host.frameLock() )
        {
            GameScene.elapsedSeconds = 42;
            GameScene.money = 777;
            ( (boolean[]) Host.field( GameScene.class, "ownedLines" ) )[3] = true;
            catches[5][0] = 123;
            rank = GameScene.rank;
        }
        // Left soft, up and fire must leave the game; the assertion expects GameApp.state 1, the
        // menus, afterwards.
        Host.press( Host.LEFT_SOFT );
        Host.press( Host.UP );
        Host.press( Host.FIRE );
        assertEquals( "quit to the menus", 1, GameApp.state );

        // Clearing these fields after the quit means the later equalities can only hold if the
        // values were read back from the saved record.
        GameScene.money = 0;
        GameScene.elapsedSeconds = 0;
        GameScene.competitorCatches = null;
        WeighInScreen.day = -1;
        Host.boatAt( 0, 0 );
        ( (boolean[]) Host.field( GameScene.class, "ownedLines" ) )[3] = false;

        // The test expects record 7 to be absent from the in-memory record store that Host.start
        // asks for with --rms memory, so loading it must leave money at 0.
        GameApp.loadRecord( 7 );
        assertEquals( "a record that does not exist changes nothing", 0, GameScene.money );

        Host.press( Host.FIRE, 4 );
        assertSame( "continue or start anew", Host.field( MainScreen.class, "confirmList" ), Host.screen() );
        Host.press( Host.FIRE );
        assertEquals( "in the game", 2, GameApp.state );
        assertEquals( 1, WeighInScreen.day );
        assertEquals( 42, GameScene.elapsedSeconds );
        assertEquals( 777, GameScene.money );
        assertTrue( ( (boolean[]) Host.field( GameScene.class, "ownedLines" ) )[3] );
        assertEquals( rank, GameScene.rank );
        for( int i = 0; i < catches.length; i ++ )
        {
            assertArrayEquals( catches[i], GameScene.competitorCatches[i] );
        }
        assertEquals( 120 << 16, Host.field( GameScene.class, "boatX" ) );
        assertEquals( 200 << 16, Host.field( GameScene.class, "boatY" ) );
        assertFalse( GameScreen.menuActive );
    }
}
