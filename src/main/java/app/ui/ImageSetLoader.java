/*
 * Reads a text index of frames, one per line as image file name, '/', set name, '_', more text,
 * ':', then x,y,width,height, and groups them into named ImageGroup sets. The constructor works in
 * three passes: it counts frames and collects image names per set, sizes each set's arrays, then
 * stores each frame's rectangle and image slot and, if asked, loads the images. Images come
 * through loadImage, which first reuses any image a registered loader already holds. With logging
 * on, the static log gains one character per frame.
 */
package app.ui;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageSetLoader
{
  /**
   * Maps set name to ImageGroup; Hashtable order is unspecified, so usedSets keeps first-seen
   * order for allocation.
   */
  private Hashtable sets = new Hashtable(); // ImageGroup
  private static Image lastImage = null;
  private static String lastName;
  /**
   * Each constructed loader registers here, and loadImage searches all of them before reading a
   * file.
   */
  private static Vector loaders = new Vector(); // ImageSetLoader

  // Written at load time
  private String[] lines = null;

  public static String log;


  public ImageSetLoader(String imgFileName, boolean load_all_images, boolean logCharacters)
  {

    if( logCharacters )
    {
      log = "";
    }
    else
    {
      log = null;
    }

    InputStream is = getClass().getResourceAsStream(imgFileName);
    if( is == null )
    {
      return;
    }
    InputStreamReader isr;
    try
    {
      isr = new InputStreamReader(is, "ISO-8859-1");
    }
    catch( Exception e )
    {
      isr = new InputStreamReader(is);
    }

    char data[] = null;
    int length = 0;
    int read = 0;
    int p;

    Application.collectGarbage();

    try
    {
      // The buffer is sized from available(); read may return fewer chars and only those are
      // parsed. An IOException leaves read at 0, so no lines are built.
      length = is.available();
      if( length == 0 )
      {
        System.out.println( " InputStreamReader::available() failure! Imagesets wont load." );
        return;
      }
      data = new char[length];
      read = isr.read( data, 0, length );
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        is.close();
      }
      catch( IOException e )
      {
      }
    }
    int nlines = 0;
    int lineStart = 0;
    int line = 0;
    {
      // Only newline-terminated lines are kept; text after the last newline is ignored.
      for( p = 0; p < read; p++ )
      {
        if( data[p] == '\n' )
        {
          nlines++;
        }
      }
      
      lines = new String[nlines];
      

      for( p = 0; p < read; p++ )
      {                // Divide into lines.
        if( data[p] == '\n' )
        {
          {
            lines[line] = new String( data, lineStart, p-lineStart );
          }
          line++;
          lineStart = p + 1;
        }
      }
    }

    Vector usedSets = new Vector();

    // First, get information about all the sets, and what image names they use
    for( line = 0; line < nlines; line ++ )

    {
      // Parse away the set name plus the image name
      String setName = ImageSetLoader.parseSetName( lines[line] );
      ImageGroup set = (ImageGroup) sets.get( setName );

      if( set == null )
      {
        set = new ImageGroup();
        set.frameCount = 0;
        set.nextIndex = 0;
        sets.put( setName, set );
        usedSets.addElement( new String( setName ) );
      }
      String imageName = parseImageName( lines[line] );
      set.addName( imageName );

      // Count the images of this set
      set.frameCount ++;
    }
    {
      // Now we know how many to allocate for each set...
      for( int i = 0; i < usedSets.size(); i ++ )
      {
        String thisSetName = (String) usedSets.elementAt( i );
        ImageGroup set = (ImageGroup) sets.get( thisSetName );
        set.data = new short[ set.frameCount << 2 ]; // four shorts each for x,y,width,height.
        // imageIndexes maps each frame to an image slot and exists only when the set has more than
        // one name; otherwise every frame uses slot 0.
        if( set.names.size() > 1 )
        {
          set.imageIndexes = new byte[ set.frameCount ];
        }
        set.images = new Image[ set.names.size() ];
      }
    }

    // Registered before any image is loaded, so loadImage can already find images this loader
    // placed into sets earlier in the pass.
    loaders.addElement( this );

    for( line = 0; line < nlines; line ++ )
    {

      String setName, fileName;
      {
        setName = ImageSetLoader.parseSetName( lines[line] );
      }
      fileName = parseImageName( lines[line] );
      // st is the '_' after the first '/', end the first ':'; the four numbers lie between end and
      // the end of the line.
      int st = lines[line].indexOf( '_', lines[line].indexOf( '/' ) );
      int end = lines[line].indexOf( ':' );

      // Parse the four comma separated numbers after the colon
      int comma1 = lines[line].indexOf( ',', end + 1 );
      int comma2 = lines[line].indexOf( ',', comma1 + 1 );
      int comma3 = lines[line].indexOf( ',', comma2 + 1 );

      int lineLength = lines[line].length();


      int x = Integer.parseInt( lines[line].substring( end + 1, comma1 ) );
      int y = Integer.parseInt( lines[line].substring( comma1 + 1, comma2 ) );
      int width = Integer.parseInt( lines[line].substring( comma2 + 1, comma3 ) );
      int height = Integer.parseInt( lines[line].substring( comma3 + 1, lineLength ) );

      ImageGroup set = (ImageGroup) sets.get( setName );

      if( set.imageIndexes != null )
      {
        // nextIndex is the frame's position within its own set, counting that set's lines in file
        // order.
        set.imageIndexes[ set.nextIndex ] = (byte) set.indexOfName( fileName );
      }
      set.setRect( set.nextIndex, x, y, width, height );

      if( load_all_images )
      {
        int image_index = set.imageIndexes != null ? set.imageIndexes[ set.nextIndex ] : 0;
        if( set.images[ image_index ] == null )
        {
          String name = (String) set.names.elementAt( image_index );
          // Reuse the last loaded image when consecutive lines share the same file
          if( lastImage == null || lastName.compareTo( name ) != 0 )
          {
            lastImage = null;
            // loadImage may return an image already held by any registered set, so sets naming the
            // same file share one Image.
            lastImage = ImageSetLoader.loadImage( "/" + name );
            lastName = name;
          }
          set.images[ image_index ] = lastImage;
        }
      }
      
      
      if( log != null )
      {
        // Append the character whose code is the first three digits after the '_'
        String pointStr = lines[line].substring( st + 1, end );
        int charCode = Integer.parseInt( pointStr.substring( 0, 3 ) );
        log = log + (char) charCode;
      }
      set.nextIndex ++;
      // Lines are released as they are consumed, and the static lastImage is cleared at the end so
      // it does not keep the last image.
      lines[line] = null;
    }
    lines = null;
    lastImage = null;
    Application.updateProgress();
  }

  /**
   * Returns the first loaded image whose '/'-prefixed name matches, scanning loaders in
   * registration order; otherwise reads the resource with Image.createImage and returns null on
   * IOException. The labelled break only leaves the current loader's scan.
   */
  public static Image loadImage( String nameWithPrePath )
  {
    // Check to see if this image exists in any of the used imagesets
    for( int i = 0; i < loaders.size(); i ++ )
    {
      ImageSetLoader loader = (ImageSetLoader) loaders.elementAt( i );
      Enumeration enumx = loader.sets.elements();
      Image foundImage = null;
    mainloop:
      while( enumx.hasMoreElements() )
      {
        ImageGroup set = (ImageGroup) enumx.nextElement();
        for( int index = 0; index < set.names.size(); index ++ )
        {
          String name = (String) set.names.elementAt( index );
          if( set.images[index] != null && nameWithPrePath.equals( "/" + name ) )
          {
            foundImage = set.images[ index ];
            break mainloop;
          }
        }
      }
      if( foundImage != null )
      {
        return foundImage;
      }
    }

    Application.updateProgress();
    Application.collectGarbage();
    Image img = null;
    try
    {
      System.out.println( "Loading PNG " + nameWithPrePath );
      img = Image.createImage( nameWithPrePath );
    }
    catch( IOException e )
    {
      System.out.println( "** Failed loading PNG " + nameWithPrePath + " **" );
      return null;
    }
    return img;
  }

  /**
   * Null for a set name absent from the file.
   */
  public final ImageGroup getSet( String name )
  {
    return (ImageGroup) sets.get( name );
  }

  /**
   * Returns the text between the first '/' and the next '_', e.g. 'sheet/menu_x:0,0,8,8' gives
   * 'menu'; if substring throws, the trace is printed and null returned.
   */
  private static String parseSetName( String entry )
  {
    String setName = null;
    try
    {

      int st = entry.indexOf( '/' );
      int end = entry.indexOf( '_', st );
      setName = new String( entry.substring( st + 1, end ) );

    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    return setName;
  }

  /**
   * Returns everything before the first '/'; a line without '/' makes substring throw, and that
   * exception propagates to the caller.
   */
  private static String parseImageName( String entry )
  {
    String fileName;
    int st = 0;
    int end = entry.indexOf( '/', st );
    fileName = new String( entry.substring( st, end ) );
    return fileName;
  }

  /**
   * Delegates to each group's unload, as loadAll does with load; the sets themselves stay
   * registered.
   */
  public final void unloadAll()
  {
    System.out.println( "unloading images-----------------------" );
    Enumeration enumx = sets.elements();
    while( enumx.hasMoreElements() )
    {
      ImageGroup set = (ImageGroup) enumx.nextElement();
      set.unload();
    }
  }

  public final void loadAll()
  {
    Enumeration enumx = sets.elements();
    while( enumx.hasMoreElements() )
    {
      ImageGroup set = (ImageGroup) enumx.nextElement();
      set.load();
    }
  }
}
