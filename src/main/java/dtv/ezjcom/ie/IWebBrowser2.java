/*
 * Native wrapper whose members start with the same navigation, container, geometry and status
 * methods as IWebBrowser, then add window control, named properties, Navigate2, command execution
 * and browser flags. Every method body is in jshdocvw. Enumerated values cross the boundary as the
 * types OLECMDID, OLECMDEXECOPT, OLECMDF and tagREADYSTATE rather than raw ints. An instance
 * starts unbound from _ezjcomGetInstance or bound from _ezjcomCoerceObject; InternetExplorer and
 * ShellBrowserWindow each create one unbound and bind it to themselves.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowser2 extends JComObject {

   static {
      // Every wrapper in this package makes this same call; the JVM ignores repeated loads of a
      // library name that is already loaded.
      System.loadLibrary("jshdocvw");
   }

   public native void GoBack() throws JComException;

   public native void GoForward() throws JComException;

   public native void GoHome() throws JComException;

   public native void GoSearch() throws JComException;

   public native void Navigate(String URL) throws JComException;

   public native void Navigate(String URL, JComVariant Flags) throws JComException;

   public native void Navigate(String URL, JComVariant Flags, JComVariant TargetFrameName) throws JComException;

   public native void Navigate(String URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData) throws JComException;

   /**
    * Shorter Navigate overloads drop arguments from the end only; the longest one carries Flags,
    * TargetFrameName, PostData and Headers.
    */
   public native void Navigate(String URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers) throws JComException;

   public native void Refresh() throws JComException;

   public native void Refresh2() throws JComException;

   public native void Refresh2(JComVariant Level) throws JComException;

   public native void Stop() throws JComException;

   public native JComObject getApplication() throws JComException;

   public native JComObject getParent() throws JComException;

   public native JComObject getContainer() throws JComException;

   public native JComObject getDocument() throws JComException;

   public native boolean getTopLevelContainer() throws JComException;

   public native String getType() throws JComException;

   public native int getLeft() throws JComException;

   public native void setLeft(int pl) throws JComException;

   public native int getTop() throws JComException;

   public native void setTop(int pl) throws JComException;

   public native int getWidth() throws JComException;

   public native void setWidth(int pl) throws JComException;

   public native int getHeight() throws JComException;

   public native void setHeight(int pl) throws JComException;

   public native String getLocationName() throws JComException;

   public native String getLocationURL() throws JComException;

   public native boolean getBusy() throws JComException;

   public native void Quit() throws JComException;

   /**
    * pcx and pcy are int arrays rather than ints, which lets the callee pass values back to the
    * caller through them.
    */
   public native void ClientToWindow(int[] pcx, int[] pcy) throws JComException;

   /**
    * The value is a JComVariant, so any kind of value can be stored under a String name;
    * GetProperty returns the same wrapper type, and the caller must inspect it to learn the actual
    * type.
    */
   public native void PutProperty(String Property, JComVariant vtValue) throws JComException;

   public native JComVariant GetProperty(String Property) throws JComException;

   public native String getName() throws JComException;

   public native int getHWND() throws JComException;

   public native String getFullName() throws JComException;

   public native String getPath() throws JComException;

   public native boolean getVisible() throws JComException;

   public native void setVisible(boolean pBool) throws JComException;

   public native boolean getStatusBar() throws JComException;

   public native void setStatusBar(boolean pBool) throws JComException;

   public native String getStatusText() throws JComException;

   public native void setStatusText(String StatusText) throws JComException;

   /**
    * ToolBar is an int, unlike the boolean StatusBar, MenuBar and FullScreen flags, so its setter
    * is not limited to two states.
    */
   public native int getToolBar() throws JComException;

   public native void setToolBar(int Value) throws JComException;

   public native boolean getMenuBar() throws JComException;

   public native void setMenuBar(boolean Value) throws JComException;

   public native boolean getFullScreen() throws JComException;

   public native void setFullScreen(boolean pbFullScreen) throws JComException;

   /**
    * Unlike Navigate, the URL here is a JComVariant rather than a String; the trailing-argument
    * rule is the same.
    */
   public native void Navigate2(JComVariant URL) throws JComException;

   public native void Navigate2(JComVariant URL, JComVariant Flags) throws JComException;

   public native void Navigate2(JComVariant URL, JComVariant Flags, JComVariant TargetFrameName) throws JComException;

   public native void Navigate2(JComVariant URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData) throws JComException;

   public native void Navigate2(JComVariant URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers) throws JComException;

   /**
    * Takes the same OLECMDID type as ExecWB and reports the result as an OLECMDF object.
    */
   public native OLECMDF QueryStatusWB(OLECMDID cmdID) throws JComException;

   public native void ExecWB(OLECMDID cmdID, OLECMDEXECOPT cmdexecopt) throws JComException;

   public native void ExecWB(OLECMDID cmdID, OLECMDEXECOPT cmdexecopt, JComVariant pvaIn) throws JComException;

   /**
    * pvaOut is an array so that an output variant can be handed back through its elements; only
    * this overload can receive one.
    */
   public native void ExecWB(OLECMDID cmdID, OLECMDEXECOPT cmdexecopt, JComVariant pvaIn, JComVariant[] pvaOut) throws JComException;

   public native void ShowBrowserBar(JComVariant pvaClsid) throws JComException;

   public native void ShowBrowserBar(JComVariant pvaClsid, JComVariant pvaShow) throws JComException;

   /**
    * pvaClsid is always required; the longer overloads add pvaShow and then pvaSize.
    */
   public native void ShowBrowserBar(JComVariant pvaClsid, JComVariant pvaShow, JComVariant pvaSize) throws JComException;

   public native tagREADYSTATE getReadyState() throws JComException;

   /**
    * The remaining members are get/set pairs over boolean flags, and each setter takes the same
    * type its getter returns.
    */
   public native boolean getOffline() throws JComException;

   public native void setOffline(boolean pbOffline) throws JComException;

   public native boolean getSilent() throws JComException;

   public native void setSilent(boolean pbSilent) throws JComException;

   public native boolean getRegisterAsBrowser() throws JComException;

   public native void setRegisterAsBrowser(boolean pbRegister) throws JComException;

   public native boolean getRegisterAsDropTarget() throws JComException;

   public native void setRegisterAsDropTarget(boolean pbRegister) throws JComException;

   public native boolean getTheaterMode() throws JComException;

   public native void setTheaterMode(boolean pbRegister) throws JComException;

   public native boolean getAddressBar() throws JComException;

   public native void setAddressBar(boolean Value) throws JComException;

   public native boolean getResizable() throws JComException;

   public native void setResizable(boolean Value) throws JComException;

   private IWebBrowser2() {
   }

   /**
    * Used only by _ezjcomCoerceObject; an object that __JComLoad cannot bind is rejected with
    * ClassCastException.
    */
   private IWebBrowser2(JComObject objJCom) throws JComException {
      if (!__JComLoad(objJCom))
         throw new ClassCastException("Object/interface passed does not support \"IWebBrowser2\"");
   }

   /**
    * Package-private so that InternetExplorer and ShellBrowserWindow can bind their own unbound
    * IWebBrowser2 field to themselves.
    */
   native boolean __JComLoad(JComObject objJCom) throws JComException;

   /**
    * The returned wrapper is not yet bound to any object.
    */
   public static IWebBrowser2 _ezjcomGetInstance() {
      return new IWebBrowser2();
   }

   public static IWebBrowser2 _ezjcomCoerceObject(JComObject objJCom) throws JComException {
      return new IWebBrowser2(objJCom);
   }

}
