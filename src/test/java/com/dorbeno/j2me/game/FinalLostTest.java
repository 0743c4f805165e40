/*
 * Reaches the final day with the cheat's catch and gives competitor slot 2 a catch of three fish
 * of 900. The player must then end in place 1, shown as 2nd place since place 0 is 1st, and be
 * knocked out. Back at the challenge list, level 1 stays locked and the level stays 0.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalLostTest extends GameTest
{
    @Test
    public void secondPlaceInTheFinalLosesAndUnlocksNothing() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.toFinalDay();
        synchronized( Host.frameLock() )
        {
            GameScene.competitorCatches[2] = new int[]{ 900, 900, 900 };
        }
        Host.endDay();
        Host.press( Host.FIRE );
        assertEquals( 1, Host.field( Host.screen(), "place" ) );
        Host.press( Host.FIRE );
        assertTrue( Host.office(), Host.office().startsWith( "GAME OVER|\nYou were knocked out in\n\n2nd Place" ) );
        Host.press( Host.FIRE );
        assertSame( MainScreen.challengeList, Host.screen() );
        assertFalse( GameScene.unlocked[1] );
        assertEquals( 0, WeighInScreen.level );
    }
}
