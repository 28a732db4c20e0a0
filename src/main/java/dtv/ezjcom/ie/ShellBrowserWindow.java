/*
 * Builds a shell browser window object natively and binds two wrappers to it, IWebBrowserApp and
 * IWebBrowser2, which the getters return. Listeners of either DWebBrowserEvents type are
 * registered through the inherited JComObject methods. Construction goes create, bind
 * IWebBrowserApp, bind IWebBrowser2, and each step throws JComException if it fails.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

public class ShellBrowserWindow extends JComObject {

   static {
      System.loadLibrary("jshdocvw");
   }

   public IWebBrowserApp getIWebBrowserApp() {
      return _intfIWebBrowserApp;
   }

   public IWebBrowser2 getIWebBrowser2() {
      return _intfIWebBrowser2;
   }

   public void addJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }
   /**
    * DWebBrowserEvents2 listeners use the same inherited add and remove calls as DWebBrowserEvents
    * listeners.
    */
   public void addJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }

   public ShellBrowserWindow() throws JComException {
      this(false);
   }

   /**
    * A failed step stops construction at once, so a later wrapper is never bound after an earlier
    * step has failed.
    */
   public ShellBrowserWindow(boolean blnUseExisting) throws JComException {
      if (!__JComCreateObject(blnUseExisting))
         throw new JComException("Object creation failed for COM object \"ShellBrowserWindow\"");
      if (!_intfIWebBrowserApp.__JComLoad(this))
         throw new JComException("COM Interface \"IWebBrowserApp\" was not found for COM object \"ShellBrowserWindow\"");
      if (!_intfIWebBrowser2.__JComLoad(this))
         throw new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"ShellBrowserWindow\"");
   }

   private native boolean __JComCreateObject(boolean blnUseExisting) throws JComException;

   /**
    * These are initialized before the constructor body runs, so the bind calls never see null
    * fields.
    */
   IWebBrowserApp _intfIWebBrowserApp = IWebBrowserApp._ezjcomGetInstance();
   IWebBrowser2 _intfIWebBrowser2 = IWebBrowser2._ezjcomGetInstance();

}
