/*
 * Sizes child widgets in proportion to integer weights so they fill the panel, and passes layout,
 * painting, listener wiring and input on to them. Child bounds are kept relative to the panel;
 * layoutItems sets them and gives the panel's listener to nested containers before relayouting
 * them. paint gives each child absolute, clipped bounds only for the duration of its paint call.
 */
package app.ui;

import com.dorbeno.j2me.lib.sys.FixedPoint;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * a panel that contains other panels/widgets or controls, and lays them out
 * according to a weighting, side by side or stacked.
 */
public class WeightedPanel extends Container
{
    private Vector children;

    // One Integer weight per child
    private Vector weights;

    // Bit 1 set: children side by side, otherwise stacked
    private int direction;
    private Rect savedBounds;
    /**
     * One Rect reused for every child's paint; a child sees it only while painting.
     */
    private Rect childBounds =  new Rect( 0, 0, 0, 0 );

    /**
     * @param direction not used; children are always laid out side by side
     */
    public WeightedPanel( int direction )
    {
        this.direction = 1;
        children = new Vector();
        weights = new Vector();
    }

    public void relayout()
    {
        layoutItems();
    }

    public final void detachChildren()
    {
        int s = children.size();
        for( int i = 0; i < s; i ++ )
        {
            Widget child = (Widget) children.elementAt( i );
            if( child instanceof Container )
            {
                // Clears the listener on nested containers recursively; other widgets are left as
                // they are.
                Container p = (Container) child;
                p.listener = null;
                p.detachChildren();
            }
        }
    }

    /**
     *
     * @param child : a panel/widget or control
     * @param weight : for sizing
     */
    public final void addChild( Widget child, int weight )
    {
        children.addElement( child );
        weights.addElement( new Integer( weight ) );
    }

    public void layoutItems()
    {
        // The weights must sum to non-zero whenever there are children, since each size divides by
        // the total.
        int totalWeight = 0;
        for( int i = 0; i < weights.size(); i ++ )
        {
            Integer w = (Integer) weights.elementAt( i );
            totalWeight += w.intValue();
        }
        int len = children.size();
        if( ( direction & 1 ) != 0 )
        {
            int cx = 0;
            for( int i = 0; i < len; i ++ )
            {
                Widget child = (Widget) children.elementAt( i );
                int weight = ( (Integer) weights.elementAt( i ) ).intValue();
                child.bounds.x = (short) cx;
                child.bounds.y = 0;
                // Widths truncate: width 100 with weights 1,1,1 gives 33 each and leaves one
                // column unused on the right; width 240 with weights 1,2 gives 80 and 160.
                child.bounds.width = (short) ( weight * bounds.width / totalWeight );
                child.bounds.height = bounds.height;
                cx += child.bounds.width;
                if( child instanceof Container )
                {
                    Container p = (Container) child;
                    // Bounds are set before relayout so the nested container lays out within its
                    // new size, using this panel's listener.
                    p.listener = listener;
                    p.relayout();
                }
            }
        }
        else
        {
            int cy = 0;
            for( int i = 0; i < len; i ++ )
            {
                Widget child = (Widget) children.elementAt( i );
                int weight = ( (Integer) weights.elementAt( i ) ).intValue();
                child.bounds.x = 0;
                {
                    child.bounds.y = (short) cy;
                }
                child.bounds.width = bounds.width;
                child.bounds.height = (short) ( weight * bounds.height / totalWeight );
                cy += child.bounds.height;
                if( child instanceof Container )
                {
                    Container p = (Container) child;
                    p.listener = listener;
                    p.relayout();
                }
            }
        }
    }

    public final void paint( Graphics g )
    {
        int len = children.size();
        for( int i = 0; i < len; i ++ )
        {
            Widget child = (Widget) children.elementAt( i );
            // Paint the child with absolute bounds clipped to this panel, then restore its own
            savedBounds = child.bounds;
            childBounds.x = (short) ( this.bounds.x + child.bounds.x );
            childBounds.y = (short) ( this.bounds.y + child.bounds.y );

            {
                // Only the right and bottom edges are clipped to the panel; the x and y offset is
                // not limited.
                childBounds.width = (short) ( FixedPoint.min( childBounds.x + child.bounds.width, this.bounds.x + this.bounds.width ) - childBounds.x );

                {

                    {
                        childBounds.height = (short) ( FixedPoint.min( childBounds.y + child.bounds.height, this.bounds.y + this.bounds.height ) - childBounds.y );
                    }
                }

                child.bounds = childBounds;
                child.paint( g );
                // Restores the child's own relative Rect so later layout and paint see unchanged
                // values.
                child.bounds = savedBounds;
            }
        }
    }

    public boolean handleInput( int state, int numberKey )
    {
        int len = children.size();
        boolean handledInput = false;
        for( int i = 0; i < len; i ++ )
        {
            Widget child = (Widget) children.elementAt( i );
            if( child instanceof Container )
            {
                Container p = (Container) child;
                // |= evaluates every call, so each nested container receives the input even after
                // another has handled it; non-container children receive none.
                handledInput |= p.handleInput( state, numberKey );
            }
        }
        return handledInput;
    }
}
