package app.ui;

/**
 * A widget that can be shown as a screen, and that passes the user's choices
 * on to its listener.
 */
public abstract class Container extends Widget
{
    public SelectionListener listener;

    public void relayout()
    {
        layoutItems();
    }

    public void layoutItems()
    {
        layout();
    }

    public void detachChildren()
    {
        listener = null;
    }

    /**
     * @param state the key bits held now
     * @param numberKey the digit pressed, or -1
     * @return true if the input was used
     */
    public boolean handleInput( int state, int numberKey )
    {
        return false;
    }

    /* Called when the container becomes the current screen */
    public void enter()
    {
        relayout();
    }

    /* Called when the container stops being the current screen */
    public void exit()
    {
        detachChildren();
    }
}
