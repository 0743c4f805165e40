/*
 * Ranks the final bags: enter sums each competitor's catch, sorts the totals and finds the
 * player's place; paint lists every total, highlighting the player's row; fire, '5' or the left
 * softkey reports the place and returns to the game screen.
 */
package com.dorbeno.j2me.game;

import app.ui.BaseScreen;
import app.ui.Container;
import app.ui.Game;
import app.ui.ImageGroup;
import app.ui.Localizer;

import javax.microedition.lcdui.Graphics;

/**
 * The final weigh-in: the finalists' bags from the heaviest down, the player's
 * marked; fire hands the player's place to the weigh-in screen.
 */
final class CreditsScene extends Container
{
    private int[] totals;
    private int place;

    public void enter()
    {
        int[][] catches = GameScene.competitorCatches;
        totals = new int[catches.length];
        for( int i = 0; i < catches.length; i ++ )
        {
            totals[i] = EnemyManager.sumWeights( catches[i] );
        }
        // Row 0 is the player's catch, so its total is kept to find the player after sorting.
        int player = totals[0];
        WeighInScreen.shellSort( totals, false );
        // The first sorted total equal to the player's wins, so ties give the player the best tied
        // row; the player's total is present, so the search ends.
        place = 0;
        while( totals[place] != player )
        {
            place ++;
        }
        super.enter();
    }

    public boolean handleInput( int state, int numberKey )
    {
        // 0x8210 holds the fire, '5' and left softkey bits; any other input is still consumed.
        if( ( state & 0x8210 ) != 0 )
        {
            WeighInScreen.onWeighInResult( place );
            GameApp.setScreen( MainScreen.gameScreen );
        }
        return true;
    }

    public void paint( Graphics g )
    {
        if( ImageGroup.clipDirty )
        {
            g.setClip( 0, 0, Game.screenWidth << 1, Game.screenHeight << 1 );
            ImageGroup.clipDirty = false;
        }
        g.setColor( WeighInScreen.bgColors[WeighInScreen.level] );
        g.fillRect( 0, bounds.y, Game.screenWidth, bounds.height );
        int y = bounds.y + Game.scaleY( 40 );
        GameScreen.drawCentered( g, BaseScreen.font, Localizer.getString( 226 ), y );
        y += BaseScreen.font.getHeight() << 1;
        for( int i = 0; i < totals.length; i ++ )
        {
            if( i == place )
            {
                if( ImageGroup.clipDirty )
                {
                    g.setClip( 0, 0, Game.screenWidth << 1, Game.screenHeight << 1 );
                    ImageGroup.clipDirty = false;
                }
                g.setColor( WeighInScreen.borderColors[WeighInScreen.level] );
                g.fillRect( 0, y - 2, Game.screenWidth, BaseScreen.smallFont.getHeight() + 4 );
            }
            // Totals keep whole units above the low four bits: 37 shows as 2 and 5.
            String weight = ( totals[i] >> 4 ) + " " + Localizer.getString( 109 ) + " " + ( totals[i] & 15 ) + " " + Localizer.getString( 110 );
            GameScreen.drawCentered( g, BaseScreen.smallFont, Localizer.getString( 102 + i ) + ": " + weight, y );
            y += BaseScreen.smallFont.getHeight() << 1;
        }
    }
}
