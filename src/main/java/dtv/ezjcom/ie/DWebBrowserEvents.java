/*
 * Abstract sink for the older browser event set. A subclass overrides every callback, covering
 * navigation, download progress, window changes and property changes. Constructing the subclass
 * runs the native initializer so that events can be routed to those methods, and the static block
 * loads the library before any construction.
 */
package dtv.ezjcom.ie;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComVariant;

public abstract class DWebBrowserEvents extends JComEventListener {

    static {
	System.loadLibrary("jshdocvw");
    }

    // Event Callbacks

    public abstract void BeforeNavigate(String bstrUrl, int nFlags, String bstrTargetFrameName, JComVariant PostData, String bstrHeaders, boolean bCancel);

    public abstract void NavigateComplete(String bstrUrl);

    public abstract void StatusTextChange(String bstrText);

    public abstract void ProgressChange(int nProgress, int nProgressMax);

    public abstract void DownloadComplete();

    /**
     * nCommand arrives as a raw int, and CommandStateChangeConstants.intToEnumeratedValue turns it
     * into a typed value, for example 2 into CSC_NAVIGATEBACK.
     */
    public abstract void CommandStateChange(int nCommand, boolean bEnable);

    public abstract void DownloadBegin();

    public abstract void NewWindow(String bstrUrl, int nFlags, String bstrTargetFrameName, JComVariant PostData, String bstrHeaders, boolean bCancel);

    public abstract void TitleChange(String bstrText);

    /**
     * BeforeNavigate, NewWindow, FrameBeforeNavigate and FrameNewWindow all share the same
     * six-parameter list, so a single helper method can serve all four handlers.
     */
    public abstract void FrameBeforeNavigate(String bstrUrl, int nFlags, String bstrTargetFrameName, JComVariant PostData, String bstrHeaders, boolean bCancel);

    public abstract void FrameNavigateComplete(String bstrUrl);

    public abstract void FrameNewWindow(String bstrUrl, int nFlags, String bstrTargetFrameName, JComVariant PostData, String bstrHeaders, boolean bCancel);

    public abstract void Quit(boolean bCancel);

    public abstract void WindowMove();

    public abstract void WindowResize();

    public abstract void WindowActivate();

    public abstract void PropertyChange(String bstrProperty);

    // Constructor --------------------------------------------
    public DWebBrowserEvents() throws JComException {

	// init references
	__JComEventListenerInit();
    }

    // Native methods -----------------------------------------
    // initialize native references
    private native boolean __JComEventListenerInit() throws JComException;
}
