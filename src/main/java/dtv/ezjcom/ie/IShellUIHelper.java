/*
 * Exposes shell and favorites operations to Java as native methods whose bodies live in the
 * jshdocvw library, which is loaded once when the class initializes. Outside code cannot build
 * instances with new. _ezjcomGetInstance hands out an unbound wrapper, and _ezjcomCoerceObject
 * binds a new wrapper to an existing JComObject through __JComLoad. Each public method passes its
 * arguments straight to native code and declares JComException for failures.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IShellUIHelper extends JComObject {

   static {
      // Runs once, during class initialization and before any native method below can be linked;
      // if the library cannot be found, the class fails to initialize with UnsatisfiedLinkError.
      System.loadLibrary("jshdocvw");
   }

   public native void ResetFirstBootMode() throws JComException;

   public native void ResetSafeMode() throws JComException;

   public native void RefreshOfflineDesktop() throws JComException;

   public native void AddFavorite(String URL) throws JComException;

   public native void AddFavorite(String URL, JComVariant Title) throws JComException;

   public native void AddChannel(String URL) throws JComException;

   /**
    * AddDesktopComponent has five overloads, each adding one more trailing JComVariant in the
    * order Left, Top, Width, Height, so a caller who needs Height must also pass the three before
    * it.
    */
   public native void AddDesktopComponent(String URL, String Type) throws JComException;

   public native void AddDesktopComponent(String URL, String Type, JComVariant Left) throws JComException;

   public native void AddDesktopComponent(String URL, String Type, JComVariant Left, JComVariant Top) throws JComException;

   public native void AddDesktopComponent(String URL, String Type, JComVariant Left, JComVariant Top, JComVariant Width) throws JComException;

   public native void AddDesktopComponent(String URL, String Type, JComVariant Left, JComVariant Top, JComVariant Width, JComVariant Height) throws JComException;

   public native boolean IsSubscribed(String URL) throws JComException;

   public native void NavigateAndFind(String URL, String strQuery, JComVariant varTargetFrame) throws JComException;

   public native void ImportExportFavorites(boolean fImport, String strImpExpPath) throws JComException;

   public native void AutoCompleteSaveForm() throws JComException;

   public native void AutoCompleteSaveForm(JComVariant Form) throws JComException;

   public native void AutoScan(String strSearch, String strFailureUrl) throws JComException;

   public native void AutoScan(String strSearch, String strFailureUrl, JComVariant pvarTargetFrame) throws JComException;

   public native void AutoCompleteAttach() throws JComException;

   public native void AutoCompleteAttach(JComVariant Reserved) throws JComException;

   public native JComVariant ShowBrowserUI(String bstrName, JComVariant pvUnknown) throws JComException;

   private IShellUIHelper() {
   }

   /**
    * A false result from __JComLoad becomes a ClassCastException rather than a JComException, so
    * coercing an object of the wrong kind looks like a failed cast to the caller.
    */
   private IShellUIHelper(JComObject objJCom) throws JComException {
      if (!__JComLoad(objJCom))
         throw new ClassCastException("Object/interface passed does not support \"IShellUIHelper\"");
   }

   /**
    * Package-private, so other classes in this package can call it directly; the coercing
    * constructor turns a false result into an exception.
    */
   native boolean __JComLoad(JComObject objJCom) throws JComException;

   /**
    * Nothing binds the returned wrapper, so before its native methods are used, code in this
    * package binds it with __JComLoad.
    */
   public static IShellUIHelper _ezjcomGetInstance() {
      return new IShellUIHelper();
   }

   public static IShellUIHelper _ezjcomCoerceObject(JComObject objJCom) throws JComException {
      return new IShellUIHelper(objJCom);
   }

}
