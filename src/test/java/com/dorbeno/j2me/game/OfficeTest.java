/*
 * Walks the office pages that start a tournament, from the intro to the day 1 briefing and fishing
 * tip, each page advanced by FIRE. It then checks the day starts on the lake map with the clock at
 * zero. After day 1 ends, the day 2 pages lead into the shop instead.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OfficeTest extends GameTest
{
    @Test
    public void introBriefingTipThenTheDayTheSecondDayStartsInTheShop() throws Exception
    {
        Host.toMainMenu();
        Host.toLevelList();
        Host.press( Host.FIRE );
        // Office text is the page title, a bar, then the body; the intro's title is a single
        // space.
        assertTrue( Host.office(), Host.office().startsWith( " |Welcome to the Rookie Cup!" ) );
        Host.press( Host.FIRE );
        assertTrue( Host.office(), Host.office().startsWith( "DAY 1|Welcome to the tournament!\n" ) );
        assertTrue( Host.office(), Host.office().endsWith( "Prize money: $10 per lb\n" ) );
        Host.press( Host.FIRE );
        assertTrue( Host.office(), Host.office().startsWith( "DAY 1|\nFishing tip:\nBig fish keep away from the boat." ) );
        Host.press( Host.FIRE );
        // GameApp state 2 is in play, and scene state 0 is the map.
        assertEquals( 2, GameApp.state );
        assertEquals( "the lake map", 0, GameScene.state );
        assertEquals( 0, GameScene.elapsedSeconds );

        Host.endDay();
        // Leaving the end-of-day page opens the next day's pages.
        Host.press( Host.FIRE );
        assertTrue( Host.office(), Host.office().startsWith( "DAY 2|You made the cut!\n" ) );
        Host.press( Host.FIRE );
        Host.press( Host.FIRE );
        assertEquals( 2, GameApp.state );
        assertEquals( "the shop", 7, GameScene.state );
    }
}
