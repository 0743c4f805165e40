/*
 * Draws one string in a bitmap font, with bounds set once at construction to the string's width
 * and the font's height, including its line spacing.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in one font.
 */
public class TextItem extends Widget
{
    protected TextFont font;
    protected String text;

    public TextItem( TextFont font, String text )
    {
        this.font = font;
        this.text = text;
        bounds.width = font.stringWidth( text );
        bounds.height = font.getHeight();
    }

    public void paint( Graphics g )
    {
        font.drawString( g, text, bounds.x, bounds.y, Game.textAnchor );
    }
}
