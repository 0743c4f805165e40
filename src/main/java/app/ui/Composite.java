package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Widgets placed along one axis, each around a given centre position.
 */
public class Composite extends Container
{
    private Vector children = new Vector();
    private Vector positions = new Vector(); // Integer: centre of each child along the axis
    private int axis;
    private boolean centre;

    /**
     * @param axis Graphics.HCENTER (1) places the children along x, Graphics.VCENTER (2) along y
     * @param centre whether the children are centred across the axis
     */
    public Composite( int axis, boolean centre )
    {
        this.axis = axis;
        this.centre = centre;
    }

    /* Adds a child centred at pos along the axis, from the composite's origin */
    public void add( Widget child, int pos )
    {
        children.addElement( child );
        positions.addElement( new Integer( pos ) );
    }

    public void setItemY( int index, int pos )
    {
        positions.setElementAt( new Integer( pos ), index );
    }

    public void layout()
    {
        for( int i = 0; i < children.size(); i ++ )
        {
            Widget child = (Widget) children.elementAt( i );
            int pos = ( (Integer) positions.elementAt( i ) ).intValue();
            Rect r = child.bounds;
            if( axis == Graphics.HCENTER )
            {
                r.x = (short) ( bounds.x + pos - ( r.width >> 1 ) );
                r.y = centre ? (short) ( bounds.y + ( ( bounds.height - r.height ) >> 1 ) ) : bounds.y;
            }
            else
            {
                r.y = (short) ( bounds.y + pos - ( r.height >> 1 ) );
                r.x = centre ? (short) ( bounds.x + ( ( bounds.width - r.width ) >> 1 ) ) : bounds.x;
            }
            child.layout();
        }
    }

    public void paint( Graphics g )
    {
        for( int i = 0; i < children.size(); i ++ )
        {
            ( (Widget) children.elementAt( i ) ).paint( g );
        }
    }
}
