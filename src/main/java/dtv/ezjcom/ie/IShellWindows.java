/*
 * Native wrapper over a collection of windows; every method runs in jshdocvw, loaded by the static
 * initializer. Register and RegisterPending take an int array for the cookie, while Revoke,
 * OnNavigate, OnActivated and OnCreated take a cookie as a plain int. Instances come only from
 * _ezjcomGetInstance, which is unbound, or from _ezjcomCoerceObject, which is bound through
 * __JComLoad.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComIterator;
import ezjcom.JComObject;
import ezjcom.JComVariant;

public class IShellWindows extends JComObject {

   static {
      System.loadLibrary("jshdocvw");
   }

   public native int getCount() throws JComException;

   public native JComObject Item() throws JComException;

   public native JComObject Item(JComVariant index) throws JComException;

   /**
    * The caller supplies the JComIterator that the native call works on, instead of receiving one
    * as a return value.
    */
   public native void ezjcomEnumerator(JComIterator jcomIter) throws JComException;

   /**
    * plCookie is an array so that a value can come back to the caller through its elements; a
    * plain int parameter could not carry anything back.
    */
   public native void Register(JComObject pid, int hwnd, int swClass, int[] plCookie) throws JComException;

   public native void RegisterPending(int lThreadId, JComVariant pvarloc, JComVariant pvarlocRoot, int swClass, int[] plCookie) throws JComException;

   public native void Revoke(int lCookie) throws JComException;

   public native void OnNavigate(int lCookie, JComVariant pvarloc) throws JComException;

   public native void OnActivated(int lCookie, boolean fActive) throws JComException;

   public native JComObject FindWindowSW(JComVariant pvarloc, JComVariant pvarlocRoot, int swClass, int[] phwnd, int swfwOptions) throws JComException;

   public native void OnCreated(int lCookie, JComObject punk) throws JComException;

   public native void ProcessAttachDetach(boolean fAttach) throws JComException;

   private IShellWindows() {
   }

   private IShellWindows(JComObject objJCom) throws JComException {
      // Rejects an object that __JComLoad cannot bind by throwing ClassCastException, not
      // JComException.
      if (!__JComLoad(objJCom))
         throw new ClassCastException("Object/interface passed does not support \"IShellWindows\"");
   }

   native boolean __JComLoad(JComObject objJCom) throws JComException;

   public static IShellWindows _ezjcomGetInstance() {
      return new IShellWindows();
   }

   public static IShellWindows _ezjcomCoerceObject(JComObject objJCom) throws JComException {
      return new IShellWindows(objJCom);
   }

}
