/*
 * Declares the four callbacks that a namespace event sink must implement. A subclass supplies the
 * handlers, and constructing it runs native listener initialization after the static block has
 * loaded the shared library.
 */
package dtv.ezjcom.ie;

import ezjcom.JComEventListener;
import ezjcom.JComException;

public abstract class DShellNameSpaceEvents extends JComEventListener {

    static {
	// The static block runs on first use of the class, so the private native init method can link
	// before any constructor calls it.
	System.loadLibrary("jshdocvw");
    }

    // Event Callbacks

    public abstract void FavoritesSelectionChange(int cItems, int flags, String bstrPidl, String bstrName, int Rating, String bstrComment, int Index);

    public abstract void SelectionChange();

    public abstract void DoubleClick();

    public abstract void Initialized();

    // Constructor --------------------------------------------
    public DShellNameSpaceEvents() throws JComException {

	// init references
	__JComEventListenerInit();
    }

    // Native methods -----------------------------------------
    // initialize native references
    private native boolean __JComEventListenerInit() throws JComException;
}
