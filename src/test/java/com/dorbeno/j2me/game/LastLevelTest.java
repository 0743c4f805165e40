/*
 * Plays the third level to its end and checks the win. Winning it shows the champion's office
 * page, then the credits, which set gameCompleted and start scrolling.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.BaseScreen;

import org.junit.Test;

public class LastLevelTest extends GameTest
{
    @Test
    public void winningTheLastLevelRollsTheCredits() throws Exception
    {
        Host.toMainMenu();
        // Unlocking index 2 directly skips the earlier levels, so two DOWN presses can select it.
        GameScene.unlocked[2] = true;
        Host.toLevelList();
        Host.press( Host.DOWN, 2 );
        Host.press( Host.FIRE );
        assertEquals( 2, WeighInScreen.level );
        Host.toFinalDay();
        Host.endDay();
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        // Office text is the page title, a bar, then the body.
        assertTrue( Host.office(), Host.office().startsWith( "CONGRATULATIONS!|\n1st Place\n\nYou are the Masters Champion!" ) );
        Host.press( Host.FIRE );
        assertSame( MainScreen.creditsText, Host.screen() );
        assertTrue( Host.text( MainScreen.creditsText ).indexOf( "Congratulations, champion!" ) > 0 );
        assertTrue( BaseScreen.gameCompleted );
        // rolling
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return MainScreen.creditsText.scrollY < 0;
            }
        } );
    }
}
