/*
 * Reads a binary string table: two shorts for the locale and string counts, a UTF code and name
 * per locale, then one block of stringCount UTF strings per locale in locale order. Only the
 * selected locale's block is kept; with no index set, detectLanguage picks one from the platform
 * locale. setLanguage reloads from the path of the last load, and readLanguage and writeLanguage
 * carry the index as a short, so an index read before load skips detection.
 */
package app.ui;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the localized strings of one language from a resource file.
 */
public final class Localizer
{
    /**
     * -1 means no language chosen yet.
     */
    private static int languageIndex = -1;
    private static int stringCount = 0;
    public static int localeCount = 0;
    private static String[] localeCodes;
    public static String[] localeNames;
    private static String[] strings;
    private static String pathForLoad;


    /* Reads the locale list and the strings of the selected language, detecting it from the phone's locale if none is set */
    public static void load( String file )
    {

        pathForLoad = file;
        InputStream is = Application.gameApp.getClass().getResourceAsStream( file );
        DataInputStream in = new DataInputStream( is );

        try
        {


            localeCount = in.readShort();
            stringCount = in.readShort();

            // Arrays are sized only on the first load; later loads reuse them and so rely on the
            // same counts.
            if( localeCodes == null )
            {
                localeCodes = new String[ localeCount ];
                localeNames = new String[ localeCount ];
                strings = new String[ stringCount ];
            }

            for( int i = 0; i < localeCodes.length; i ++ )
            {
                localeCodes[i] = in.readUTF();
                localeNames[i] = in.readUTF();
            }
            if( languageIndex == -1 )
            {
                detectLanguage();
            }

            // Skip the string tables before the selected one
            for( int ii = 0; ii <= languageIndex; ii ++ )
            {
                // Example: index 2 with 100 strings reads 300 strings and keeps the last 100 as
                // strings[0..99].
                for( int i = 0; i < stringCount; i ++ )
                {
                    String locString = in.readUTF();
                    if( ii == languageIndex )
                    {
                        strings[ i ] = locString;
                    }
                }
            }

        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch( IOException e )
            {
            }
        }
    }

    /* Picks the first locale whose code starts the phone's locale, else the first one */
    private static void detectLanguage()
    {


        String language = System.getProperty( "microedition.locale" );

        for( int i = 0; i < localeCount; i ++ )
        {
            // Prefix match, so a platform locale such as 'en-GB' matches a code 'en'; the first
            // matching code wins.
            if( language != null && language.startsWith( localeCodes[i] ) )
            {

                languageIndex = i;
                break;
            }
        }
        if( languageIndex == -1 )
        {

            languageIndex = 0;
        }
    }

    public static void setLanguage( int localeIndex )
    {
        // Needs an earlier load so that pathForLoad is set.
        languageIndex = localeIndex;
        load( pathForLoad );
    }



    /**
     * Reads the selected language index.
     */
    public static void readLanguage( DataInputStream in )
    {
        try
        {
            languageIndex = in.readShort();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the selected language index.
     */
    public static void writeLanguage( DataOutputStream out )
    {
        try
        {

            out.writeShort( languageIndex );

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public final static String getString( int id )
    {
        // Out-of-range ids, including any id before the first load while stringCount is 0, get a
        // fixed marker string instead of an exception.
        if( id >= 0 && id < stringCount )
        {
            return strings[ id ];
        }
        else
        {
            return "XX LANGUAGE ERROR XX";
        }
    }
}
