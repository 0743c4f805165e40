/*
 * Starts the MIDlet on its title screen, presses a key to reach the main menu and reads each
 * button's text by field name. The second label must equal Localizer string 14 and also the
 * English Options text, so both checks must agree.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.ui.Button;
import app.ui.FocusPanel;
import app.ui.Localizer;

import org.junit.Test;

public class StartTest extends GameTest
{
    @Test
    public void titleThenAnyKeyShowsTheMainMenu() throws Exception
    {
        Host.start();
        assertEquals( 0, GameApp.state );
        // Any key leaves the title, but the state changes on a later frame, hence the wait.
        Host.press( '3' );
        Host.waitFor( new Host.Condition()
        {
            public boolean holds()
            {
                return GameApp.state == 1;
            }
        } );
        FocusPanel menu = (FocusPanel) Host.field( MainScreen.class, "mainMenuList" );
        assertSame( menu, MainScreen.instance.currentScreen );
        String[] labels = new String[menu.items.size()];
        for( int i = 0; i < labels.length; i ++ )
        {
            labels[i] = (String) Host.field( ( (Button) menu.items.elementAt( i ) ).content, "text" );
        }
        assertEquals( "Play", labels[0] );
        assertEquals( Localizer.getString( 14 ), labels[1] );
        assertEquals( "Options|Help|About|More Games", labels[1] + "|" + labels[2] + "|" + labels[3] + "|" + labels[4] );
    }
}
