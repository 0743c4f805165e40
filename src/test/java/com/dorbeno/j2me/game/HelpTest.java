/*
 * Walks the help menu's three entries. The how-to panel, taller than its bounds, scrolls when down
 * is held. The controls panel fits and does not move. The credits roll by themselves and, at their
 * end, return to the help list.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.FocusPanel;
import app.ui.ScrollPanel;
import app.ui.TextBox;

import org.junit.Test;

public class HelpTest extends GameTest
{
    /**
     * The key stays down for half a second, across many frames, before its release is sent. A
     * single press would give the panels little time to scroll. handled() then waits for the
     * release to be taken.
     */
    private static void holdDown() throws Exception
    {
        Host.display().keyPressed( Host.DOWN );
        Thread.sleep( 500 );
        Host.display().keyReleased( Host.DOWN );
        Host.handled();
    }

    @Test
    public void helpScrollsWithDownAndTheRollingCreditsEndInTheHelpMenu() throws Exception
    {
        Host.toMainMenu();
        Host.press( Host.DOWN, 2 );
        Host.press( Host.FIRE );
        final FocusPanel help = (FocusPanel) Host.field( MainScreen.class, "helpList" );
        assertSame( help, Host.screen() );

        Host.press( Host.FIRE );
        ScrollPanel howTo = (ScrollPanel) Host.field( MainScreen.class, "helpScroll" );
        assertSame( howTo, Host.screen() );
        assertTrue( "longer than the panel", howTo.text.textBounds.height > howTo.bounds.height );
        holdDown();
        assertTrue( "scrolled", howTo.text.scrollY < 0 );
        Host.press( Host.RIGHT_SOFT );
        assertSame( help, Host.screen() );

        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        ScrollPanel controls = (ScrollPanel) Host.field( MainScreen.class, "controlsScroll" );
        assertSame( controls, Host.screen() );
        assertTrue( Host.text( controls.text ).indexOf( "hold fire to reel in" ) > 0 );
        holdDown();
        // The same half-second hold that scrolled the how-to panel must leave scrollY at 0 here,
        // since the text fits its panel.
        assertEquals( "fits the panel: does not scroll", 0, controls.text.scrollY );
        Host.press( Host.RIGHT_SOFT );

        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        final TextBox roll = MainScreen.creditsText;
        assertSame( roll, Host.screen() );
        // rolls by itself
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return roll.scrollY < 0;
            }
        } );
        // The roll has to reach its end unaided, so this wait allows 60 seconds instead of
        // waitFor's default 10.
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return Host.screen() == help;
            }
        }, 60000 );
    }
}
