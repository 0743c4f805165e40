package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.Sound;

import app.ui.Container;
import app.ui.Game;
import app.ui.Localizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: it builds the screens, switches between the title (state 0),
 * the menus (1) and the game (2), and keeps the saved records.
 *
 * Records: 0-2 the tournament of each level, 11-12 the tackle carried into
 * levels 1 and 2, and the settings (sound, unlocked levels, language).
 */
public final class GameApp extends MIDlet implements Runnable
{
    static int state = 0;
    // The game screen
    static GameScreen lakeScreen;
    // The music played while fishing: a blank placeholder
    static Sound sound = new Sound( "/music.wav" );

    private static MainScreen menus;
    private static final int SETTINGS = 99;

    protected void startApp()
    {
        // startApp runs again after a pause; the screens are already built then, so it only
        // resumes.
        if( menus != null )
        {
            Application.paused = false;
            return;
        }
        Application.midlet = this;
        Application.gameApp = this;
        Application.display = Display.getDisplay( this );
        Application.onExit = this;
        Game.open( Application.display );
        // Painting is held off while the screens are built and turned back on at the end.
        Game.skipPaint = true;

        // The settings, with the saved language, are read before the texts are loaded.
        loadSettings();
        Localizer.load( "/lang.bin" );

        menus = new MainScreen();
        Game.setDisplay( menus );
        menus.buildMenus();
        lakeScreen = new GameScreen();
        menus.showTitle();

        Game.skipPaint = false;
        Application.resetTimer();
        Application.started = true;
    }

    protected void pauseApp()
    {
        Application.paused = true;
    }

    protected void destroyApp( boolean unconditional )
    {
        // Destroying the MIDlet saves and shuts down the same way as run.
        run();
    }

    /* Saves what is to be kept and lets go of the sound and the frame loop */
    public void run()
    {
        // The tournament is saved only while the game itself is shown.
        if( state == 2 )
        {
            saveTournament( WeighInScreen.level );
        }
        saveSettings();
        Application.stopSounds();
        Game.close();
    }

    /* 1 shows the menus, 2 the game */
    static void setState( int newState )
    {
        if( newState == 2 )
        {
            menus.suspendMenus();
            Game.setDisplay( lakeScreen );
        }
        else
        {
            menus.resumeMenus();
            Game.setDisplay( menus );
        }
        state = newState;
    }

    /* From the title to the main menu, else between the menus and the game */
    static void nextState()
    {
        if( state == 0 )
        {
            state = 1;
            menus.showMainMenu();
        }
        else
        {
            // 3 - state swaps 1 and 2.
            setState( 3 - state );
        }
    }

    /* Shows a screen of the menus from the game; going back leads to the main menu */
    static void setScreen( Container screen )
    {
        if( state != 1 )
        {
            setState( 1 );
        }
        // Showing the main menu first puts it under the new screen in the history.
        menus.showMainMenu();
        menus.menuOpen = true;
        menus.goToScreen( screen );
    }

    /* Leaves the game for the main menu, or the screen set to come next */
    static void quitToMenu()
    {
        setState( 1 );
        menus.showMainMenu();
        if( menus.nextScreen != null )
        {
            menus.goToScreen( menus.nextScreen );
            // Cleared so the screen set to come next is shown only once.
            menus.nextScreen = null;
        }
    }

    /* Keeps the tournament being played at this level, to be continued later, while one is under way */
    static void saveTournament( int level )
    {
        if( GameScreen.isTournamentUnderway() && GameScene.timedMode == 1 )
        {
            saveProgress( level );
        }
    }

    static void saveProgress( int record )
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameScreen.saveState( new DataOutputStream( bytes ) );
        writeRecord( record, bytes.toByteArray() );
    }

    /* Saves the settings: sound, unlocked levels and language */
    static void saveSettings()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        MainScreen.saveState( out );
        Localizer.writeLanguage( out );
        writeRecord( SETTINGS, bytes.toByteArray() );
    }

    /* Reads the saved settings, if there are any */
    static void loadSettings()
    {
        DataInputStream in = readRecord( SETTINGS );
        if( in != null )
        {
            MainScreen.loadState( in );
            Localizer.readLanguage( in );
        }
    }

    /* Loads a saved record; one that does not exist leaves everything as it is */
    static void loadRecord( int record )
    {
        DataInputStream in = readRecord( record );
        if( in != null )
        {
            GameScreen.loadState( in );
        }
    }

    private static void writeRecord( int record, byte[] data )
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore( "bass" + record, true );
            try
            {
                // Each store, e.g. bass99 for the settings, holds one record: the first write adds
                // it, later ones overwrite record ID 1.
                if( store.getNumRecords() == 0 )
                {
                    store.addRecord( data, 0, data.length );
                }
                else
                {
                    store.setRecord( 1, data, 0, data.length );
                }
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch( Exception e )
        {
            // A failed write is only printed; the data is not kept.
            e.printStackTrace();
        }
    }

    private static DataInputStream readRecord( int record )
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore( "bass" + record, false );
            try
            {
                // getRecord returns a copy, so the stream stays readable after the store closes.
                return new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
            }
            finally
            {
                store.closeRecordStore();
            }
        }
        catch( Exception e )
        {
            // A missing store, which is not created on reading, and any other failure give null.
            return null;
        }
    }
}
