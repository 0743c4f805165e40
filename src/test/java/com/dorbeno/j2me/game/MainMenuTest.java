/*
 * Checks main-menu navigation: UP and DOWN move the index and wrap at both ends, and DOWN from the
 * last entry comes back to the first, where FIRE opens the game list. The right softkey goes back
 * from there, but on the main menu itself it does nothing.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.ui.FocusPanel;

import org.junit.Test;

public class MainMenuTest extends GameTest
{
    @Test
    public void upDownMoveFireOpensRightSoftkeyGoesBack() throws Exception
    {
        Host.toMainMenu();
        FocusPanel menu = (FocusPanel) Host.screen();
        assertEquals( 0, menu.index );
        Host.press( Host.DOWN, 2 );
        assertEquals( 2, menu.index );
        // From 2, three UP presses go to 1, then 0, then wrap to 4, the last entry.
        Host.press( Host.UP, 3 );
        assertEquals( "wraps from the top to More games", 4, menu.index );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        assertSame( Host.field( MainScreen.class, "gameList" ), Host.screen() );
        Host.press( Host.RIGHT_SOFT );
        assertSame( menu, Host.screen() );
        Host.press( Host.RIGHT_SOFT );
        assertSame( "no way back from the main menu", menu, Host.screen() );
    }
}
