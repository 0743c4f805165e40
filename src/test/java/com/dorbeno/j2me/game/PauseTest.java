/*
 * Opens the pause menu during a day and checks its three entries. Resume must not add the paused
 * time to elapsedSeconds. The tackle box switches rods. Quit returns to the menus with the
 * tournament saved.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.Button;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseTest extends GameTest
{
    @Test
    public void resumeWithoutCountingThePauseChangeTackleQuit() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        Host.press( Host.LEFT_SOFT );
        assertTrue( GameScreen.menuActive );
        assertEquals( "title, resume, tackle, quit", 4, GameScreen.menu.items.size() );
        int seconds = GameScene.elapsedSeconds;
        // Across the 4.5 s pause the clock may gain at most one second.
        Thread.sleep( 4500 );
        Host.press( Host.FIRE );
        assertFalse( "resumed", GameScreen.menuActive );
        assertTrue( "the pause was not counted", GameScene.elapsedSeconds <= seconds + 1 );

        boolean[] rods = (boolean[]) Host.field( GameScene.class, "ownedRods" );
        // Granting rod 2 directly gives the tackle box a second rod to choose.
        rods[2] = true;
        Host.press( Host.LEFT_SOFT );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        assertTrue( "the tackle box", GameScene.tackleMenuOpen );
        // Two LEFT presses move to category 0, the rods.
        Host.press( Host.LEFT, 2 );
        assertEquals( "the rods", 0, Host.field( GameScene.instance, "category" ) );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        // rodLevel 2 shows the granted rod is now in use.
        assertEquals( "the other rod owned", 2, Host.field( GameScene.class, "rodLevel" ) );
        Host.press( Host.RIGHT_SOFT );
        assertFalse( GameScene.tackleMenuOpen );

        // After the tackle box closes, one DOWN reaches the quit entry.
        Host.press( Host.DOWN );
        assertEquals( Host.field( GameScreen.class, "quitMenuItem" ), GameScreen.menu.getSelected() );
        Host.press( Host.FIRE );
        assertEquals( "back in the menus", 1, GameApp.state );
        // With create set to false, openRecordStore throws if bass0 is missing, so this proves
        // quitting saved the game.
        RecordStore.openRecordStore( "bass0", false ).closeRecordStore();
    }
}
