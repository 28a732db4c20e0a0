/*
 * Gives Java access to a browser's navigation, containment, geometry and status through native
 * methods implemented in jshdocvw. The navigation calls, the getters that return generic
 * JComObject values and the paired get/set methods for Left, Top, Width and Height all forward
 * directly to native code. Both constructors are private, so instances come only from the two
 * static factories.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IWebBrowser extends JComObject {

   static {
      // Loaded once at class initialization, before any native call can link.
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
    * Each longer Navigate overload appends one trailing JComVariant in the order Flags,
    * TargetFrameName, PostData, Headers, so passing Headers means supplying all three before it.
    */
   public native void Navigate(String URL, JComVariant Flags, JComVariant TargetFrameName, JComVariant PostData, JComVariant Headers) throws JComException;

   public native void Refresh() throws JComException;

   public native void Refresh2() throws JComException;

   public native void Refresh2(JComVariant Level) throws JComException;

   public native void Stop() throws JComException;

   /**
    * These getters return plain JComObject; to call typed methods on a result, wrap it with a
    * class's _ezjcomCoerceObject, which throws ClassCastException if __JComLoad refuses it.
    */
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

   private IWebBrowser() {
   }

   /**
    * A failed bind ends construction with ClassCastException, so a coerced wrapper that is
    * returned has always passed __JComLoad.
    */
   private IWebBrowser(JComObject objJCom) throws JComException {
      if (!__JComLoad(objJCom))
         throw new ClassCastException("Object/interface passed does not support \"IWebBrowser\"");
   }

   native boolean __JComLoad(JComObject objJCom) throws JComException;

   public static IWebBrowser _ezjcomGetInstance() {
      return new IWebBrowser();
   }

   public static IWebBrowser _ezjcomCoerceObject(JComObject objJCom) throws JComException {
      return new IWebBrowser(objJCom);
   }

}
