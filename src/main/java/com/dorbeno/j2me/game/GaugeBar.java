package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import app.ui.Game;
import app.ui.ImageGroup;

import javax.microedition.lcdui.Graphics;

/**
 * An upright gauge filled from the bottom.
 */
final class GaugeBar
{
    /**
     * @param value 16.16 share of the bar to fill, 0 to 1.0
     * @param fillColor colour of the filled part
     * @param backColor colour of the rest
     */
    static void draw( Graphics g, int x, int y, int width, int height, int value, int fillColor, int backColor )
    {
        if( ImageGroup.clipDirty )
        {
            g.setClip( 0, 0, Game.screenWidth << 1, Game.screenHeight << 1 );
            ImageGroup.clipDirty = false;
        }
        int filled = FixedPoint.mul( height, FixedPoint.min( FixedPoint.max( value, 0 ), 65536 ) );
        g.setColor( backColor );
        g.fillRect( x, y, width, height - filled );
        g.setColor( fillColor );
        g.fillRect( x, y + height - filled, width, filled );
        g.setColor( 0xFFFFFF );
        g.drawRect( x - 1, y - 1, width + 1, height + 1 );
    }
}
