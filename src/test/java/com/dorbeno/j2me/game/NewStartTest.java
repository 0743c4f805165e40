/*
 * Plays one day so a tournament is saved, returns to the menus and picks the level again. The test
 * checks that a confirmation popup appears and that accepting it replays the intro with the day
 * back at -1 and money at 0.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewStartTest extends GameTest
{
    @Test
    public void startingASavedTournamentAnewAsksFirst() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        Host.endDay();
        Host.toNextDay();
        Host.press( Host.LEFT_SOFT );
        Host.press( Host.UP );
        Host.press( Host.FIRE );

        // Four FIREs go back through the pages in front of the level list.
        Host.press( Host.FIRE, 4 );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        assertSame( MainScreen.instance.popup, Host.screen() );
        assertTrue( Host.text( MainScreen.instance.popup ).startsWith( "Start a new tournament?" ) );
        // Accepting drops the saved progress instead of resuming it.
        Host.press( Host.FIRE );
        assertSame( MainScreen.gameScreen, Host.screen() );
        assertTrue( Host.office(), Host.office().startsWith( " |Welcome to the Rookie Cup!" ) );
        assertEquals( -1, WeighInScreen.day );
        assertEquals( 0, GameScene.money );
    }
}
