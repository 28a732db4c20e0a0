/*
 * Abstract sink for the second browser event set. Here navigation events carry a JComObject for
 * the dispatching object and JComVariant values for URLs, frames, flags and status codes. A
 * subclass implements every callback, and its constructor runs the native listener initializer
 * only after the static block has loaded the shared library.
 */
package dtv.ezjcom.ie;

import ezjcom.JComEventListener;
import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public abstract class DWebBrowserEvents2 extends JComEventListener {

    static {
	System.loadLibrary("jshdocvw");
    }

    // Event Callbacks

    public abstract void StatusTextChange(String Text);

    public abstract void ProgressChange(int Progress, int ProgressMax);

    /**
     * Command is a raw int that CommandStateChangeConstants.intToEnumeratedValue can map; codes
     * outside the three listed ones come back as fresh instances.
     */
    public abstract void CommandStateChange(int Command, boolean Enable);

    public abstract void DownloadBegin();

    public abstract void DownloadComplete();

    public abstract void TitleChange(String Text);

    public abstract void PropertyChange(String szProperty);

    /**
     * URL, flags, frame name, post data and headers all arrive as JComVariant, unlike the String
     * and int parameters of BeforeNavigate in DWebBrowserEvents, so handlers must unwrap each one.
     */
    public abstract void BeforeNavigate2(JComObject pDisp, JComVariant URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers, boolean Cancel);

    public abstract void NewWindow2(JComObject ppDisp, boolean Cancel);

    public abstract void NavigateComplete2(JComObject pDisp, JComVariant URL);

    public abstract void DocumentComplete(JComObject pDisp, JComVariant URL);

    public abstract void OnQuit();

    public abstract void OnVisible(boolean Visible);

    public abstract void OnToolBar(boolean ToolBar);

    public abstract void OnMenuBar(boolean MenuBar);

    public abstract void OnStatusBar(boolean StatusBar);

    public abstract void OnFullScreen(boolean FullScreen);

    public abstract void OnTheaterMode(boolean TheaterMode);

    public abstract void WindowSetResizable(boolean Resizable);

    /**
     * WindowSetLeft, WindowSetTop, WindowSetWidth and WindowSetHeight each deliver a single int,
     * so a handler that needs the whole rectangle must collect the values across separate calls.
     */
    public abstract void WindowSetLeft(int Left);

    public abstract void WindowSetTop(int Top);

    public abstract void WindowSetWidth(int Width);

    public abstract void WindowSetHeight(int Height);

    public abstract void WindowClosing(boolean IsChildWindow, boolean Cancel);

    public abstract void ClientToHostWindow(int CX, int CY);

    public abstract void SetSecureLockIcon(int SecureLockIcon);

    public abstract void FileDownload(boolean Cancel);

    /**
     * StatusCode arrives wrapped in a JComVariant rather than as a plain int.
     */
    public abstract void NavigateError(JComObject pDisp, JComVariant URL, JComVariant Frame, JComVariant StatusCode, boolean Cancel);

    public abstract void PrintTemplateInstantiation(JComObject pDisp);

    public abstract void PrintTemplateTeardown(JComObject pDisp);

    public abstract void UpdatePageStatus(JComObject pDisp, JComVariant nPage, JComVariant fDone);

    public abstract void PrivacyImpactedStateChange(boolean bImpacted);

    // Constructor --------------------------------------------
    public DWebBrowserEvents2() throws JComException {

	// init references
	__JComEventListenerInit();
    }

    // Native methods -----------------------------------------
    // initialize native references
    private native boolean __JComEventListenerInit() throws JComException;
}
