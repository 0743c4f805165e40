/*
 * Checks the level list: FIRE on the locked second entry leaves the list showing, while FIRE on
 * the first opens the game screen on level 0 with timedMode 1.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.ui.FocusPanel;

import org.junit.Test;

public class LevelChoiceTest extends GameTest
{
    @Test
    public void aLockedLevelIsRefusedTheFirstOpensTheOffice() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        FocusPanel levels = MainScreen.challengeList;
        assertSame( levels, Host.screen() );
        // With nothing unlocked, the second entry is the locked one.
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        assertSame( "the locked level stays on the list", levels, Host.screen() );
        Host.press( Host.UP );
        Host.press( Host.FIRE );
        assertSame( MainScreen.gameScreen, Host.screen() );
        assertEquals( 0, WeighInScreen.level );
        assertEquals( 1, GameScene.timedMode );
    }
}
