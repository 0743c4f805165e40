package app.ui;

/**
 * Notified when a container's button is activated or opens another container.
 */
public interface SelectionListener
{
    void onActivate( Container parent, Button button );
    void onOpen( Container content );
}
