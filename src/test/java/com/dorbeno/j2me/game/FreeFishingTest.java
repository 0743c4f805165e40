/*
 * Starts free fishing with fire twice from the main menu, then passes its intro panel. After a
 * wait for GameApp.state 2, the game must run with timedMode 0 and the scene in state 0.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.ScrollPanel;

import org.junit.Test;

public class FreeFishingTest extends GameTest
{
    @Test
    public void freeFishingGoesToTheLakeWithNoClockAndNoRivals() throws Exception
    {
        Host.toMainMenu();
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        ScrollPanel intro = (ScrollPanel) Host.field( MainScreen.class, "endPanel" );
        assertSame( intro, Host.screen() );
        assertTrue( Host.text( intro.text ).startsWith( "FREE FISHING\n" ) );
        Host.press( Host.FIRE );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameApp.state == 2;
            }
        } );
        assertEquals( 0, GameScene.timedMode );
        assertEquals( 0, GameScene.state );
        // No rival catches exist at all in this mode; the timed tournament tests index
        // competitorCatches right after throughOffice.
        assertNull( GameScene.competitorCatches );
    }
}
