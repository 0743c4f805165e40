/*
 * Checks the main menu's key sequence, with each digit sent as the key code of its character.
 * "871432" differs only in its last key and leaves the cheat off; "871438" typed right after turns
 * it on.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest extends GameTest
{
    private static void type( String keys ) throws Exception
    {
        for( int i = 0; i < keys.length(); i ++ )
        {
            Host.press( keys.charAt( i ) );
        }
    }

    @Test
    public void eightSevenOneFourThreeEightTurnsItOnAWrongKeyStartsAgain() throws Exception
    {
        Host.toMainMenu();
        type( "871432" );
        assertFalse( "a wrong key starts the sequence again", MainScreen.cheatEntered );
        type( "871438" );
        assertTrue( MainScreen.cheatEntered );
    }
}
