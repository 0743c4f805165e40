/*
 * Wins the final with the cheat's catch, then passes through the credits scene and the
 * congratulations page. Level 1 must still be locked while the credits show, and unlocked only
 * once the player reaches the challenge list. The test then checks that both the tackle and the
 * unlock were written to storage.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalWonTest extends GameTest
{
    @Test
    public void winningTheFinalShowsTheTrophyAndUnlocksTheNextLevel() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.toFinalDay();
        boolean[] lines = (boolean[]) Host.field( GameScene.class, "ownedLines" );
        lines[3] = true;
        Host.endDay();
        assertTrue( Host.office(), Host.office().startsWith( "FINAL WEIGH-IN|The last four anglers" ) );
        Host.press( Host.FIRE );
        assertTrue( Host.screen() instanceof CreditsScene );
        assertEquals( 0, Host.field( Host.screen(), "place" ) );
        assertFalse( GameScene.unlocked[1] );
        Host.press( Host.FIRE );
        assertSame( MainScreen.gameScreen, Host.screen() );
        assertTrue( Host.office(), Host.office().startsWith( "CONGRATULATIONS!|\n1st Place\n\nYou won the Rookie Cup!" ) );
        Host.press( Host.FIRE );
        assertSame( MainScreen.challengeList, Host.screen() );
        assertTrue( GameScene.unlocked[1] );
        assertEquals( 1, WeighInScreen.level );

        // Clearing the owned line and the unlock before each load means these asserts pass only if
        // record 11 holds the line and the settings hold the unlock.
        lines[3] = false;
        GameApp.loadRecord( 11 );
        assertTrue( "the tackle carried into the next level", lines[3] );
        GameScene.unlocked[1] = false;
        GameApp.loadSettings();
        assertTrue( "the unlock was saved", GameScene.unlocked[1] );
    }
}
