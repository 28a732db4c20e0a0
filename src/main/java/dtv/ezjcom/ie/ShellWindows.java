package dtv.ezjcom.ie;

import ezjcom.JComException;
import ezjcom.JComObject;

/**
 * &lt;class wrapper&gt; ShellWindows COM interface
 */

public class ShellWindows extends JComObject {
   public IShellWindows       getIShellWindows() { return _intfIShellWindows; }


   /**
    * Typed to DShellWindowsEvents, so only that event interface can be registered through this
    * wrapper.
    */
   public void             addJComEventListener(DShellWindowsEvents objJComEvents) throws JComException {
      _JComAddEventListener(objJComEvents);
   }

   public void             removeJComEventListener(DShellWindowsEvents objJComEvents) throws JComException {
      _JComRemoveEventListener(objJComEvents);
   }


   // Equivalent to the invocation of "ShellWindows(false)".

   public                  ShellWindows() throws JComException {
      this(false);
   }


   // Creates the COM object, passing the find flag to the native creator,
   // and loads its interface.

   public                  ShellWindows(boolean find) throws JComException {
      // Creation must succeed before the interface load. Either failure throws, so a constructed
      // object has had its interface loaded.
      if (!__JComCreateObject(find)) throw
         new JComException("Object creation failed for COM object \"ShellWindows\"");
      if (!_intfIShellWindows.__JComLoad(this)) throw
         new JComException("COM Interface \"IShellWindows\" was not found for COM object \"ShellWindows\"");
   }


   // Private method that instantiates the COM object.

   private native boolean __JComCreateObject(boolean find) throws JComException;

   // An instance of the COM object implements a cached instance of each
   // interface.

   IShellWindows              _intfIShellWindows = IShellWindows._ezjcomGetInstance();

   static {
      // Runs once at class initialization, before the native creator can be called.
      System.loadLibrary("jshdocvw");
   }

}
