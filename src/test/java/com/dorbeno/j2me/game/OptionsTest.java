/*
 * Opens Options and checks two entries. FIRE on sound flips MainScreen.soundOn and the icon frame
 * along with it. Choosing a language returns to the options after the menu texts are rebuilt. UI
 * objects are fetched by field name, so renaming a field breaks these lookups.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.ui.Button;
import app.ui.FocusPanel;
import app.ui.IconItem;

import org.junit.Test;

public class OptionsTest extends GameTest
{
    @Test
    public void soundTogglesItsIconAndLanguageRebuildsTheTexts() throws Exception
    {
        Host.toMainMenu();
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        FocusPanel options = (FocusPanel) Host.field( MainScreen.class, "optionsList" );
        assertSame( options, Host.screen() );
        IconItem icon = (IconItem) Host.field( MainScreen.class, "soundIcon" );
        assertTrue( MainScreen.soundOn );
        Host.press( Host.FIRE );
        assertFalse( MainScreen.soundOn );
        // Frame 1 goes with sound off and frame 0 with sound on.
        assertEquals( 1, icon.frame );
        Host.press( Host.FIRE );
        assertTrue( MainScreen.soundOn );
        assertEquals( 0, icon.frame );

        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        FocusPanel languages = (FocusPanel) Host.field( MainScreen.class, "languageList" );
        assertSame( languages, Host.screen() );
        // With one locale, the list holds its title plus one entry.
        assertEquals( "the title and one entry per locale", 2, languages.items.size() );
        Object oldPlay = ( (Button) Host.field( MainScreen.class, "playItem" ) ).content;
        // Choosing the same locale still rebuilds the texts, so the play button gets a new content
        // object while its text stays Play.
        Host.press( Host.FIRE );
        assertSame( "back in the options", options, Host.screen() );
        Button play = (Button) Host.field( MainScreen.class, "playItem" );
        assertTrue( "menu texts rebuilt", oldPlay != play.content );
        assertEquals( "Play", Host.field( play.content, "text" ) );
    }
}
