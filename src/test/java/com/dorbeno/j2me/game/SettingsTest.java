/*
 * Checks that the sound setting is written and read back. With nothing saved, loadSettings keeps
 * soundOn at its start value. After sound is turned off and the options are left, loading again
 * restores off.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest extends GameTest
{
    @Test
    public void theSoundSettingIsSavedOnLeavingAndReadBack() throws Exception
    {
        Host.toMainMenu();
        GameApp.loadSettings();
        assertTrue( "no saved settings: the start values stay", MainScreen.soundOn );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertFalse( MainScreen.soundOn );
        Host.press( Host.RIGHT_SOFT );
        Host.press( Host.UP, 2 );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );

        // Forcing soundOn to true first shows the false value comes from storage.
        MainScreen.soundOn = true;
        GameApp.loadSettings();
        assertFalse( "read back as saved on leaving", MainScreen.soundOn );
    }
}
