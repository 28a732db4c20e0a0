/*
 * Native wrapper whose members match IWebBrowser's, followed by Quit, ClientToWindow, the
 * PutProperty and GetProperty pair, the name, handle and path getters, and the visibility and bar
 * toggles. In declaration order, these are the first members of IWebBrowser2, which continues with
 * Navigate2. All bodies are in jshdocvw. InternetExplorer and ShellBrowserWindow each hold one
 * instance, created unbound and bound while their constructors run.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowserApp extends JComObject {

   static {
      // Runs once at class initialization, so the native methods below can link on first use.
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
    * Longer Navigate overloads add one trailing JComVariant each, Flags then TargetFrameName,
    * PostData and Headers.
    */
   public native void Navigate(String URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers) throws JComException;

   public native void Refresh() throws JComException;

   public native void Refresh2() throws JComException;

   public native void Refresh2(JComVariant Level) throws JComException;

   public native void Stop() throws JComException;

   /**
    * Results are untyped JComObject values; pass one to a wrapper's _ezjcomCoerceObject to reach
    * its typed methods.
    */
   public native JComObject getApplication() throws JComException;

   public native JComObject getParent() throws JComException;

   public native JComObject getContainer() throws JComException;

   public native JComObject getDocument() throws JComException;

   public native boolean getTopLevelContainer() throws JComException;

   public native String getType() throws JComException;

   /**
    * Position and size are plain ints, and each setter takes the same int type its getter returns.
    */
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

   /**
    * Declared void, so a caller learns of failure only through JComException.
    */
   public native void Quit() throws JComException;

   /**
    * Arrays instead of ints let the callee write the adjusted width and height back for the
    * caller.
    */
   public native void ClientToWindow(int[] pcx, int[] pcy) throws JComException;

   /**
    * The value travels as a JComVariant under a String name, so GetProperty hands back a variant
    * the caller must inspect.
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
    * An int rather than a boolean like the neighbouring bar flags, so the setter accepts more than
    * two states.
    */
   public native int getToolBar() throws JComException;

   public native void setToolBar(int Value) throws JComException;

   public native boolean getMenuBar() throws JComException;

   public native void setMenuBar(boolean Value) throws JComException;

   public native boolean getFullScreen() throws JComException;

   public native void setFullScreen(boolean pbFullScreen) throws JComException;

   /**
    * Private; outside code gets a bare wrapper only from _ezjcomGetInstance.
    */
   private IWebBrowserApp() {
   }

   /**
    * Throws ClassCastException when __JComLoad refuses the object, so a returned wrapper is always
    * bound.
    */
   private IWebBrowserApp(JComObject objJCom) throws JComException {
      if (!__JComLoad(objJCom))
         throw new ClassCastException("Object/interface passed does not support \"IWebBrowserApp\"");
   }

   /**
    * Package-private so that InternetExplorer and ShellBrowserWindow can bind their own field to
    * themselves.
    */
   native boolean __JComLoad(JComObject objJCom) throws JComException;

   public static IWebBrowserApp _ezjcomGetInstance() {
      return new IWebBrowserApp();
   }

   public static IWebBrowserApp _ezjcomCoerceObject(JComObject objJCom) throws JComException {
      return new IWebBrowserApp(objJCom);
   }

}
