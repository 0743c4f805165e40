package com.dorbeno.j2me.lib.sys;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A looping piece of music from a resource, played through the phone's media player.
 * Where no player or audio device answers, the game goes on silently.
 */
public final class Sound
{
    private String resource;
    private Player player;

    public Sound( String resource )
    {
        this.resource = resource;
        // Every Sound registers itself so stopSounds reaches it. Nothing ever removes it.
        Application.sounds.addElement( this );
    }

    public void play()
    {
        try
        {
            // The player is made on the first play only and reused until stop.
            if( player == null )
            {
                InputStream is = Application.gameApp.getClass().getResourceAsStream( resource );
                try
                {
                    player = Manager.createPlayer( is, "audio/x-wav" );
                }
                catch( Exception e )
                {
                    // No player was made from the stream, so it is closed here.
                    is.close();
                    throw e;
                }
                // -1 loops without end.
                player.setLoopCount( -1 );
            }
            player.start();
        }
        catch( Exception e )
        {
            System.out.println( "No sound: " + e );
            // Drops any half-made player, so the next play starts afresh.
            stop();
        }
    }

    public void stop()
    {
        if( player != null )
        {
            player.close();
            player = null;
        }
    }
}
