package dtv.ezjcom.ie;

import ezjcom.JComActiveXContainer;
import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * &lt;class wrapper&gt; WebBrowser COM interface
 */

public class WebBrowser extends JComActiveXObject {
   public IWebBrowser         getIWebBrowser() { return _intfIWebBrowser; }
   public IWebBrowser2        getIWebBrowser2() { return _intfIWebBrowser2; }


   /**
    * Both event interfaces reach the same generic registration; the overload chosen depends on the
    * listener's declared type.
    */
   public void             addJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void             removeJComEventListener(DWebBrowserEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }


   public void             addJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void             removeJComEventListener(DWebBrowserEvents2 objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }


   // Equivalent to the invocation of "WebBrowser(false)".

   public                  WebBrowser() throws JComException {
      this(false);
   }


   // Creates the COM object, passing the find flag to the native creator,
   // loads its interfaces and initializes it as an ActiveX object.

   public                  WebBrowser(boolean find) throws JComException {
      // Order matters: native creation, then both interface loads, then ActiveX initialization.
      // Initialization is never reached if any earlier step fails.
      if (!__JComCreateObject(find)) throw
         new JComException("Object creation failed for COM object \"WebBrowser\"");
      if (!_intfIWebBrowser.__JComLoad(this)) throw
         new JComException("COM Interface \"IWebBrowser\" was not found for COM object \"WebBrowser\"");
      if (!_intfIWebBrowser2.__JComLoad(this)) throw
         new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"WebBrowser\"");

      ezJComInitActiveX();
   }

   // Hands this ActiveX object to the given container.

   public void             setActiveXContainer(JComActiveXContainer ezjActiveXContainer) throws JComException {
      // The container does the attaching; a null container throws NullPointerException here.
      ezjActiveXContainer.setActiveX(this);
   }



   // Private method that instantiates the COM object.

   private native boolean __JComCreateObject(boolean find) throws JComException;

   // An instance of the COM object implements a cached instance of each
   // interface.

   IWebBrowser                _intfIWebBrowser = IWebBrowser._ezjcomGetInstance();
   IWebBrowser2               _intfIWebBrowser2 = IWebBrowser2._ezjcomGetInstance();

   static {
      // Runs once at class initialization, before the native creator can be called.
      System.loadLibrary("jshdocvw");
   }

}
