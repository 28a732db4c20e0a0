/*
 * Abstract event sink for shell-window registration. Subclasses implement the two cookie-keyed
 * callbacks, and the constructor sets up the native listener references.
 */
package dtv.ezjcom.ie;

import ezjcom.JComEventListener;
import ezjcom.JComException;

public abstract class DShellWindowsEvents extends JComEventListener {

    static {
	// Loaded once when the class initializes, so the private native init method can link.
	System.loadLibrary("jshdocvw");
    }

    // Event Callbacks

    public abstract void WindowRegistered(int lCookie);

    public abstract void WindowRevoked(int lCookie);

    // Constructor --------------------------------------------
    public DShellWindowsEvents() throws JComException {

	// init references
	__JComEventListenerInit();
    }

    // Native methods -----------------------------------------
    // initialize native references
    private native boolean __JComEventListenerInit() throws JComException;
}
