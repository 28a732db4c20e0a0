/*
 * Creates a browser object natively and exposes it through two wrapper fields, IWebBrowserApp and
 * IWebBrowser2, and offers listener registration for two event types. The constructor creates the
 * object first, passing blnUseExisting through, and then binds each wrapper field to this
 * instance. Any failed step throws a JComException whose message names that step.
 */
package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

public class InternetExplorer extends JComObject {

   static {
      System.loadLibrary("jshdocvw");
   }

   /**
    * Returns the field itself, so every call yields the same wrapper.
    */
   public IWebBrowserApp getIWebBrowserApp() {
      return _intfIWebBrowserApp;
   }

   public IWebBrowser2 getIWebBrowser2() {
      return _intfIWebBrowser2;
   }

   /**
    * Both listener types use the same inherited _JComAddEventListener and
    * _JComRemoveEventListener.
    */
   public void addJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }
   public void addJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void removeJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }

   public InternetExplorer() throws JComException {
      this(false);
   }

   /**
    * Field initializers run before this body, so both wrapper fields already hold unbound
    * instances when __JComLoad is called on them. Binding must follow creation, and if
    * IWebBrowserApp fails to bind, IWebBrowser2 is never bound.
    */
   public InternetExplorer(boolean blnUseExisting) throws JComException {
      if (!__JComCreateObject(blnUseExisting))
         throw new JComException("Object creation failed for COM object \"InternetExplorer\"");
      if (!_intfIWebBrowserApp.__JComLoad(this))
         throw new JComException("COM Interface \"IWebBrowserApp\" was not found for COM object \"InternetExplorer\"");
      if (!_intfIWebBrowser2.__JComLoad(this))
         throw new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"InternetExplorer\"");
   }

   private native boolean __JComCreateObject(boolean blnUseExisting) throws JComException;

   IWebBrowserApp _intfIWebBrowserApp = IWebBrowserApp._ezjcomGetInstance();
   IWebBrowser2 _intfIWebBrowser2 = IWebBrowser2._ezjcomGetInstance();

}
