/*
 * Reaches the tackle shop after day 1 and walks its buy and sell lists. An owned rod and one too
 * costly are refused by popup, a cheaper rod is bought and the cheat key adds 1000. An item is
 * then sold back, and the last of a needed kind can't be sold. The shop state, popup and money are
 * read by field name after each key press.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ShopTest extends GameTest
{
    /**
     * The shop's tab and list states are read from the scene's shopState field.
     */
    private static int shopState() throws Exception
    {
        return ( (Integer) Host.field( GameScene.instance, "shopState" ) ).intValue();
    }

    /**
     * Joins the popup title and text with a bar; a missing title shows as null, as the owned-rod
     * check expects.
     */
    private static String popup() throws Exception
    {
        return Host.field( GameScene.instance, "popupTitle" ) + "|" + Host.text( Host.field( GameScene.class, "popupText" ) );
    }

    @Test
    public void buyRefusalsSellExitAndTheCheatsThousand() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.throughOffice();
        Host.endDay();
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertEquals( 7, GameScene.state );
        assertTrue( popup(), popup().startsWith( "Tackle Shop|Welcome, rookie!" ) );
        // 50 lb caught that day at $10 per lb gives 500.
        assertEquals( "the day's prize: 50 lb at $10", 500, GameScene.money );
        assertTrue( "the shop's art is loaded", ( (Object[]) Host.field( GameScreen.shopPanel, "images" ) )[0] != null );
        // Cleared while browsing; it is set again just before the '8' press that expects 1000
        // more.
        MainScreen.cheatEntered = false;

        Host.press( Host.FIRE );
        Host.press( Host.DOWN );
        assertEquals( "the buy list, rods first", 0, shopState() );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertEquals( "null|You already own that.", popup() );
        Host.press( Host.FIRE );
        // Four RIGHT presses reach a rod priced above 500.
        Host.press( Host.RIGHT, 4 );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertEquals( "Not Enough Cash|You can't afford that yet.", popup() );
        assertEquals( 500, GameScene.money );
        Host.press( Host.FIRE );
        Host.press( Host.LEFT, 3 );
        Host.press( Host.FIRE );
        assertTrue( popup(), popup().startsWith( "Buy This?|" ) );
        Host.press( Host.FIRE );
        // The rod three places to the left costs 136, leaving 364, and buying it puts it in use.
        assertEquals( 500 - 136, GameScene.money );
        assertEquals( "the better rod is used", 1, Host.field( GameScene.class, "rodLevel" ) );

        Host.press( Host.DOWN, 3 );
        Host.press( Host.RIGHT, 4 );
        // Four RIGHT presses stop at index 3, so no fourth item is offered on this day.
        assertEquals( "the finder is not sold before the last level's last day", 3, Host.field( GameScene.instance, "itemIndex" ) );

        MainScreen.cheatEntered = true;
        Host.press( '8' );
        assertEquals( 500 - 136 + 1000, GameScene.money );

        Host.press( Host.UP, 4 );
        // UP from the top of a list returns to the tabs, state 6.
        assertEquals( "back on the tabs", 6, shopState() );
        Host.press( Host.RIGHT );
        Host.press( Host.DOWN );
        assertEquals( "the sell list", 2, shopState() );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        // The first item on the sell list brings 96.
        assertEquals( "sold back at 70 %", 500 - 136 + 1000 + 96, GameScene.money );
        Host.press( Host.DOWN );
        Host.press( Host.FIRE );
        assertEquals( "Can't Sell|You need at least one of these to fish.", popup() );
        Host.press( Host.FIRE );

        // The clock is set to 30 so its reset on leaving can be seen.
        GameScene.elapsedSeconds = 30;
        Host.press( Host.RIGHT_SOFT );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertEquals( "the lake map", 0, GameScene.state );
        assertTrue( "the clock starts again", GameScene.elapsedSeconds <= 1 );
        // Throws unless the shop visit left the game saved under bass0.
        RecordStore.openRecordStore( "bass0", false ).closeRecordStore();
    }
}
