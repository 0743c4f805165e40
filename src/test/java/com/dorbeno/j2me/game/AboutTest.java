package com.dorbeno.j2me.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
    }
}
