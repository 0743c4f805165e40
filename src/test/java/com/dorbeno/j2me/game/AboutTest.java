/*
 * Checks the about screen, reached from the main menu with three downs and fire: it must show the
 * title and the version at the top. Then two entries of the localized string table are replaced,
 * and the text is checked again after leaving and coming back.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.Localizer;
import app.ui.ScrollPanel;

import org.junit.Test;

public class AboutTest extends GameTest
{
    @Test
    public void aboutShowsTheMidletVersion() throws Exception
    {
        Host.toMainMenu();
        Host.press( Host.DOWN, 3 );
        Host.press( Host.FIRE );
        ScrollPanel about = (ScrollPanel) Host.field( MainScreen.class, "aboutScroll" );
        assertSame( about, Host.screen() );
        String text = Host.text( about.text );
        assertTrue( text, text.startsWith( "ABOUT\nBass Tournament\nV. 1.0.0\n" ) );
        // a language's letters of more than one byte, and a line with no space to drop
        String[] strings = (String[]) Host.field( Localizer.class, "strings" );
        strings[47] = "W\u00e9b: x.fr";
        strings[48] = "e@x.fr";
        // Right soft leaves the panel and fire opens it again; the final assertion expects the new
        // text, so entering the panel must rebuild it from the changed strings.
        Host.press( Host.RIGHT_SOFT );
        Host.press( Host.FIRE );
        text = Host.text( about.text );
        assertTrue( text, text.endsWith( "W\u00e9b:x.fr\n\ne@x.fr\n" ) );
    }
}
