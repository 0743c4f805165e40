/*
 * Checks the popup opened by the last main-menu entry. The right softkey answers no and returns to
 * the menu. The left softkey answers yes, clears Application.started and ends the MIDlet.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.lib.sys.Application;

import app.ui.FocusPanel;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest extends GameTest
{
    @Test
    public void noReturnsToTheMenuYesEndsTheMidlet() throws Exception
    {
        Host.toMainMenu();
        FocusPanel menu = (FocusPanel) Host.screen();
        // UP from the first entry wraps to the last one.
        Host.press( Host.UP );
        Host.press( Host.FIRE );
        assertSame( MainScreen.instance.popup, Host.screen() );
        assertTrue( Host.text( MainScreen.instance.popup ).startsWith( "Get more games?" ) );
        Host.press( Host.RIGHT_SOFT );
        assertSame( menu, Host.screen() );

        // FIRE on the same entry opens the popup again.
        Host.press( Host.FIRE );
        Host.press( Host.LEFT_SOFT );
        assertFalse( Application.started );
        // Passes once the emulator's current MIDlet is no longer a GameApp.
        assertNull( "the emulator went back to its launcher", MIDletBridge.getCurrentMIDlet() instanceof GameApp ? "game" : null );
    }
}
