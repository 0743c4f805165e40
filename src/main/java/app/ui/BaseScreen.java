package app.ui;

import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of menus: it shows one Container at a time over a background,
 * keeps the way back, and asks yes/no questions in popups whose answers come
 * back as numbered commands through handleButton.
 */
public abstract class BaseScreen extends Game implements SelectionListener
{
    public static TextFont font;
    public static TextFont smallFont;
    // Softkey and marker icons
    public static ImageGroup icons;
    public static ImageGroup buttonGroup;
    public static boolean gameCompleted = false;

    public Container currentScreen;
    // Screen to go to when the menus are next opened
    public Container nextScreen;
    // The popup, and its selected answer: -1 for none
    public Container popup = new TextBox();
    public int selectedIndex = -1;
    public Image backgroundImage;
    // 1: right softkey goes back, 2: left softkey selects, 4: any key goes on
    public int flags;
    public boolean ready = false;
    // The screen was opened by the game rather than from the menus
    public boolean menuOpen = false;
    public int buttonHeight;

    private int backgroundColor = -1;
    private Vector history = new Vector(); // Container: the screens to go back to
    private int[] popupCommands = new int[2];

    public BaseScreen()
    {
        initialized = true;
    }

    /* Sets the texts and softkey flags of a screen about to be shown */
    public abstract void refreshScreenText( Container screen );

    public abstract void handleCommand( Container screen, Button item );

    /* Runs the title screen, which shows until the first screen is set */
    public abstract void updateTitle();

    /* Shows a screen with no way back */
    public void setScreen( Container screen )
    {
        // Going back from this screen finds no history and only shows it again.
        history.removeAllElements();
        show( screen );
    }

    public void goToScreen( Container screen )
    {
        if( currentScreen != null )
        {
            history.addElement( currentScreen );
        }
        show( screen );
    }

    /* Goes back to the last screen, laid out anew */
    public void reloadScreen()
    {
        // With no history, the current screen is shown again, running its exit and enter once
        // more.
        if( history.size() > 0 )
        {
            Container last = (Container) history.lastElement();
            history.removeElementAt( history.size() - 1 );
            show( last );
        }
        else
        {
            show( currentScreen );
        }
    }

    private void show( Container screen )
    {
        if( currentScreen != null )
        {
            currentScreen.exit();
        }
        currentScreen = screen;
        screen.listener = this;
        // Texts and flags are set before enter runs.
        refreshScreenText( screen );
        screen.enter();
        // the key that opened the screen does not act on it
        clearKeys();
        Game.repaint();
    }

    /**
     * Asks a question; the answers run handleButton with the left or the right command.
     * @param modal not used
     */
    public void showPopup( String text, int leftCommand, int rightCommand, boolean modal )
    {
        // popup starts as a TextBox; any other Container here makes this cast throw.
        TextBox box = (TextBox) popup;
        box.alignment = Graphics.HCENTER | Graphics.VCENTER;
        box.bounds.x = (short) scaleX( 16 );
        // Equal margins on both sides: a 16-pixel margin on a 240-wide screen leaves 208.
        box.bounds.width = (short) ( screenWidth - ( box.bounds.x << 1 ) );
        box.clear();
        box.addText( smallFont, text );
        popupCommands[0] = leftCommand;
        popupCommands[1] = rightCommand;
        selectedIndex = 0;
        // Pushing the current screen lets reloadScreen return to it once an answer is given.
        goToScreen( popup );
    }

    public void handleButton( int command )
    {
        // The popup closes before the command acts, so the screen beneath it is current again.
        if( currentScreen == popup )
        {
            selectedIndex = -1;
            reloadScreen();
        }
        // Opens the address in the P1-GetMoreGames app property; a failure is only printed.
        if( command == 21 )
        {
            try
            {
                Application.midlet.platformRequest( Application.midlet.getAppProperty( "P1-GetMoreGames" ) );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    public void setBackground( String resource )
    {
        backgroundImage = ImageSetLoader.loadImage( resource );
    }

    /* -1 for none */
    public void setBackgroundColor( int color )
    {
        backgroundColor = color;
    }

    public void drawSoftkey( Graphics g, int side, short y, int icon )
    {
        // Side 0 sits 2 pixels from the left edge; any other side is right-aligned 2 pixels in.
        icons.drawFrame( g, icon, side == 0 ? 2 : screenWidth - icons.frameWidth( icon ) - 2, y );
    }

    public void onActivate( Container parent, Button button )
    {
        handleCommand( parent, button );
    }

    public void onOpen( Container content )
    {
        goToScreen( content );
    }

    public void update()
    {
        if( currentScreen == null )
        {
            updateTitle();
        }
    }

    /* Gives the keys to the popup or the current screen; the right softkey goes back where it may */
    public void handleKey( int key )
    {
        // Keys down now but not in the last frame: keys 0110 and lastKeys 0011 give 0100.
        int pressed = ( keys ^ lastKeys ) & keys;
        if( currentScreen == popup )
        {
            if( ( pressed & 0x8010 ) != 0 )
            {
                // Left is checked first, so it wins when both come at once.
                handleButton( popupCommands[0] );
            }
            else if( ( pressed & 0x10000 ) != 0 )
            {
                handleButton( popupCommands[1] );
            }
        }
        else if( currentScreen != null
                && !currentScreen.handleInput( keys, key >= '0' && key <= '9' ? key - '0' : -1 )
                && ( pressed & 0x10000 ) != 0 && ( flags & 1 ) != 0 )
        {
            // Only when the screen left the keys unused, the right softkey is newly pressed and
            // flag 1 is set; digits reach the screen as 0-9, other keys as -1.
            reloadScreen();
        }
    }

    public void onKeyPressed( int key )
    {
        super.onKeyPressed( key );
        handleKey( key );
    }

    public void paint( Graphics g )
    {
        paintScreen( g );
    }

    /* Paints the current screen, or the background and the loading progress while there is none */
    public void paintScreen( Graphics g )
    {
        if( ready && currentScreen != null )
        {
            currentScreen.paint( g );
            return;
        }
        if( ImageGroup.clipDirty )
        {
            g.setClip( 0, 0, screenWidth << 1, screenHeight << 1 );
            ImageGroup.clipDirty = false;
        }
        // -1 paints black.
        g.setColor( backgroundColor == -1 ? 0 : backgroundColor );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        if( !ready )
        {
            g.setColor( 0xFFFFFF );
            // A bar scaleX(4) wide per progress step, capped at the screen width: progress 10 at
            // scale 1 draws 40 pixels.
            g.fillRect( 0, screenHeight - scaleY( 8 ), Math.min( screenWidth, Application.progress * scaleX( 4 ) ), scaleY( 4 ) );
        }
    }
}
