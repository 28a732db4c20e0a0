package dtv.ezjcom.ie;

import ezjcom.JComActiveXContainer;
import ezjcom.JComActiveXObject;
import ezjcom.JComException;

/**
 * &lt;class wrapper&gt; WebBrowser_V1 COM interface
 */

public class WebBrowser_V1 extends JComActiveXObject {
   public IWebBrowser         getIWebBrowser() { return _intfIWebBrowser; }
   public IWebBrowser2        getIWebBrowser2() { return _intfIWebBrowser2; }


   /**
    * Same registration path as the DWebBrowserEvents2 overload below; the listener's declared type
    * picks the overload.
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


   // Equivalent to the invocation of "WebBrowser_V1(false)".

   public                  WebBrowser_V1() throws JComException {
      this(false);
   }


   // Creates the COM object, passing the find flag to the native creator,
   // loads its interfaces and initializes it as an ActiveX object.

   public                  WebBrowser_V1(boolean find) throws JComException {
      // Native creation comes first, then both interface loads, and ActiveX initialization last.
      // Any failure throws before initialization runs.
      if (!__JComCreateObject(find)) throw
         new JComException("Object creation failed for COM object \"WebBrowser_V1\"");
      if (!_intfIWebBrowser.__JComLoad(this)) throw
         new JComException("COM Interface \"IWebBrowser\" was not found for COM object \"WebBrowser_V1\"");
      if (!_intfIWebBrowser2.__JComLoad(this)) throw
         new JComException("COM Interface \"IWebBrowser2\" was not found for COM object \"WebBrowser_V1\"");

      ezJComInitActiveX();
   }

   // Hands this ActiveX object to the given container.

   public void             setActiveXContainer(JComActiveXContainer ezjActiveXContainer) throws JComException {
      // The container performs the attaching; passing null throws NullPointerException here.
      ezjActiveXContainer.setActiveX(this);
   }



   // Private method that instantiates the COM object.

   private native boolean __JComCreateObject(boolean find) throws JComException;

   // An instance of the COM object implements a cached instance of each
   // interface.

   IWebBrowser                _intfIWebBrowser = IWebBrowser._ezjcomGetInstance();
   IWebBrowser2               _intfIWebBrowser2 = IWebBrowser2._ezjcomGetInstance();

   static {
      // Runs once at class initialization, so the library is present before any native call of
      // this class.
      System.loadLibrary("jshdocvw");
   }

}
